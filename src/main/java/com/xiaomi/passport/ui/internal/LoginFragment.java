/*
 * Builds the password login view and forwards its inputs to a presenter that AddAccountActivity
 * sets as the fragment attaches. The login button reads the fields when clicked and adds a
 * CaptchaInput only after showCaptcha has stored a captcha. The phone button opens the phone login
 * for the same sid, and one button per SNS provider hands its task to the host activity.
 * Companion.newInstance puts sid and userId in the arguments that onCreateView and the activity
 * read.
 */
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.ui.R;

/**
 * The password login screen: user id, password and, when the server asks, a captcha; it leads to
 * the phone login and to the SNS logins.
 */
public class LoginFragment extends AuthFragment implements LoginContract.View {
    public static final Companion Companion = new Companion();
    /**
     * Must be set before the first click, or the login lambda throws NullPointerException.
     */
    private LoginContract.Presenter presenter;
    /**
     * Stays null until the server asks for a captcha; after that every login sends its ick with
     * the typed code.
     */
    private Captcha captcha;

    public final void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_login, container, false);
        ((EditText) view.findViewById(R.id.passport_user_id)).setText(getArguments().getString("userId"));
        view.findViewById(R.id.passport_login_button).setOnClickListener(v -> presenter.login(text(R.id.passport_user_id),
                text(R.id.passport_password), captcha == null ? null : new CaptchaInput(text(R.id.passport_captcha_code), captcha.getIck())));
        String sid = getArguments().getString("sid");
        // Added to the back stack, so back returns to this screen.
        view.findViewById(R.id.passport_phone_login).setOnClickListener(v -> gotoFragment(getFragmentFactory().getPhoneLoginFragment(sid), true));
        // A button for each SNS task; its answer comes back to AddAccountActivity.onActivityResult.
        ViewGroup snsButtons = view.findViewById(R.id.passport_sns_buttons);
        // Two providers in a fixed order, so the buttons always appear in that order.
        for (String provider : new String[]{SnsProvider.Companion.getWeibo(), SnsProvider.Companion.getQq()}) {
            // One task is created per provider each time the view is built, and the click lambda
            // keeps that same task.
            SnsLoginTask task = (SnsLoginTask) LoginRegistry.instance.createHandler(provider);
            TextView button = new TextView(getContext());
            button.setCompoundDrawablesWithIntrinsicBounds(0, task.getLogoResId(), 0, 0);
            button.setText(provider);
            button.setGravity(Gravity.CENTER);
            button.setPadding(16, 16, 16, 16);
            button.setTag(provider);
            // The host must be AddAccountActivity, or the cast fails on click.
            button.setOnClickListener(v -> ((AddAccountActivity) getActivity()).startSnsLogin(task, sid));
            snsButtons.addView(button);
        }
        return view;
    }

    @Override
    public void showCaptcha(Captcha captcha) {
        // Stored so the next login click sends the code together with this captcha's ick.
        this.captcha = captcha;
        ((ImageView) findCachedView(R.id.passport_captcha_image)).setImageBitmap(captcha.getBitmap());
        findCachedView(R.id.passport_captcha_image).setVisibility(View.VISIBLE);
        findCachedView(R.id.passport_captcha_code).setVisibility(View.VISIBLE);
    }

    public static final class Companion {
        public final LoginFragment newInstance(String sid) {
            // Passes no userId, so the user id field starts empty.
            return newInstance(sid, null);
        }

        public final LoginFragment newInstance(String sid, String userId) {
            LoginFragment fragment = new LoginFragment();
            Bundle arguments = new Bundle();
            arguments.putString("sid", sid);
            arguments.putString("userId", userId);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
