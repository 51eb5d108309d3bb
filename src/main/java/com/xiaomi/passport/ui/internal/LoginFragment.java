package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.xiaomi.passport.ui.R;

/**
 * The password login screen: user id, password and, when the server asks, a captcha.
 */
public class LoginFragment extends AuthFragment implements LoginContract.View {
    public static final Companion Companion = new Companion();
    private LoginContract.Presenter presenter;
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
        return view;
    }

    private String text(int id) {
        return ((EditText) findCachedView(id)).getText().toString();
    }

    @Override
    public void showCaptcha(Captcha captcha) {
        this.captcha = captcha;
        ((ImageView) findCachedView(R.id.passport_captcha_image)).setImageBitmap(captcha.getBitmap());
        findCachedView(R.id.passport_captcha_image).setVisibility(View.VISIBLE);
        findCachedView(R.id.passport_captcha_code).setVisibility(View.VISIBLE);
    }

    public static final class Companion {
        public final LoginFragment newInstance(String sid) {
            return newInstance(sid, null);
        }

        public final LoginFragment newInstance(String sid, String userId) {
            LoginFragment fragment = new LoginFragment();
            Bundle arguments = new Bundle();
            arguments.putString("userId", userId);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
