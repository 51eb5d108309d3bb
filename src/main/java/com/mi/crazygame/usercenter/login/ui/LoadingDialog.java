/*
 * A loading dialog that shows a message and can't be cancelled by the user. It is made through the
 * nested Builder, which inflates the loading layout, sets the text and keeps the dialog so it can
 * dismiss it later. Each build call creates a new dialog, and dismiss acts only on the most recent
 * one.
 */
package com.mi.crazygame.usercenter.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.xgame.R;

public class LoadingDialog extends Dialog
{
    private static final String TAG = "LoadingDialog";

    public LoadingDialog( Context context, int theme )
    {
        super( context, theme );
    }

    /**
     * Keeps the dialog it built so callers such as LoadingHelper can close it without holding the
     * dialog themselves.
     */
    public static class Builder
    {
        private Context context;
        private String message;

        private LoadingDialog dialog;
        private TextView loadingText;

        public Builder( Context context, String message )
        {
            this.context = context;
            this.message = message;
        }

        /**
         * Each call replaces the stored dialog, so an earlier dialog from the same builder can no
         * longer be dismissed through it.
         */
        public LoadingDialog build()
        {
            dialog = new LoadingDialog( context,
                    R.style.CustomDialog );
            LayoutInflater inflater = ( LayoutInflater ) context
                    .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate(
                    R.layout.usercenter_custom_loading_dialog, null, false );
            dialog.addContentView( layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT ) );
            // Neither the back key nor a touch outside closes it; only dismiss() does.
            dialog.setCancelable( false );
            dialog.setCanceledOnTouchOutside( false );

            loadingText = layout.findViewById(
                    R.id.loading_text );
            loadingText.setText( message );

            return dialog;
        }

        public void dismiss()
        {
            // Does nothing before build or when the dialog isn't showing; any exception thrown
            // while dismissing is swallowed.
            if ( dialog != null && dialog.isShowing() )
            {
                try
                {
                    dialog.dismiss();
                } catch ( Exception e )
                {
                    // ignore this, just avoid crash
                }
            }
        }
    }

}
