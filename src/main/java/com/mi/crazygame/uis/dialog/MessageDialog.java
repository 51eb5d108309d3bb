/*
 * A dialog built through a nested Builder that holds the texts, click listeners and cancelable
 * flag. create passes the builder to the constructor, which lays out the views at once. The title,
 * message and each button appear only when their text is non-empty, and a button click dismisses
 * the dialog before calling its listener. Texts are read once at creation, but listeners are read
 * from the builder at click time. show creates and shows in one call.
 */
package com.mi.crazygame.uis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mi.xgame.R;

public class MessageDialog extends Dialog {

    public static class Builder {
        private View.OnClickListener positiveListener;
        private CharSequence positiveText;
        private CharSequence message;
        /**
         * Left null, the title view is hidden; the same holds for negativeText and the negative
         * button.
         */
        private CharSequence title;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;
        /**
         * Defaults to false, so a dialog built without setCancelable cannot be cancelled with back
         * or an outside touch.
         */
        private boolean cancelable;
        private Context context;
        private boolean buttonsLinked = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, View.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialog create() {
            // Each call builds a new dialog from the same builder.
            return new MessageDialog(this);
        }

        public MessageDialog show() {
            MessageDialog messageDialog = create();
            messageDialog.show();
            return messageDialog;
        }
    }

    private Builder builder;

    public MessageDialog(Builder builder) {
        super(builder.context, R.style.dialog_theme);
        this.builder = builder;
        setupViews();
    }

    protected int getLayoutId() {
        return R.layout.dialog_custom;
    }

    protected void setupViews() {
        super.setTitle(null);
        Window window = getWindow();
        if (window != null) {
            // Window features must be requested before setContentView, which is why this runs
            // first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog spans the full screen width, and its height fits the layout.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        setContentView(getLayoutId());
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        TextView msgTv = (TextView) findViewById(R.id.tv_msg);
        TextView positiveTv = (TextView) findViewById(R.id.tv_positive);
        TextView negativeTv = (TextView) findViewById(R.id.tv_negative);

        if (builder == null) return;
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        if (!TextUtils.isEmpty(builder.title)) {
            titleTv.setText(builder.title);
            titleTv.setVisibility(View.VISIBLE);
        } else titleTv.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(builder.message)) {
            msgTv.setText(builder.message);
            msgTv.setVisibility(View.VISIBLE);
        } else {
            msgTv.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(builder.negativeText)) {
            negativeTv.setVisibility(View.GONE);
        } else {
            negativeTv.setVisibility(View.VISIBLE);
            negativeTv.setText(builder.negativeText);
            negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls the listener; a null listener just closes the
                    // dialog.
                    dismiss();
                    if (builder.negativeListener != null) {
                        builder.negativeListener.onClick(v);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(builder.positiveText)) {
            positiveTv.setVisibility(View.GONE);
        } else {
            positiveTv.setVisibility(View.VISIBLE);
            positiveTv.setText(builder.positiveText);
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (builder.positiveListener != null) {
                        builder.positiveListener.onClick(v);
                    }
                }
            });
        }
        if (builder.buttonsLinked) {
            positiveTv.getVisibility();
            negativeTv.getVisibility();
        }
        setCancelable(builder.cancelable);
    }
}
