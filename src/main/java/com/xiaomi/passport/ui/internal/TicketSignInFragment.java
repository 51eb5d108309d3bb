/*
 * Rebuilds the PhoneWrapper from its arguments, drives a TicketSignInPresenter and reacts to its
 * callbacks. Two fields switch the buttons' behaviour. The captcha field, set once the presenter
 * asks for a captcha, adds the typed code to later resends. The passwordCredential field, set once
 * a password is needed, turns the login button from ticket verification into password
 * authentication. Presenter errors land on the ticket field, except password errors, which land on
 * the password field.
 */
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.ui.R;

/**
 * The SMS ticket screen of a phone: sends the ticket again and signs in with it. An unregistered
 * number is registered; one that needs a password for that asks for it here.
 */
public class TicketSignInFragment extends AccountBaseFragment implements TicketSignInContract.View {
    public static final Companion Companion = new Companion();
    private TicketSignInContract.Presenter presenter;
    private PhoneWrapper phone;
    private Captcha captcha;
    private RegisterCredential passwordCredential;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String activatorToken = arguments.getString("activator_token");
        // Activator info is rebuilt only when a token was stored, and newInstance stores one only
        // for a wrapper that had activator info.
        phone = new PhoneWrapper(arguments.getString("phone"), activatorToken == null ? null
                : new ActivatorPhoneInfo(arguments.getString("activator_phone"), activatorToken), arguments.getString("sid"));
        presenter = new TicketSignInPresenter(getContext(), phone.getSid(), this, null, 8, null);
        View view = inflater.inflate(R.layout.passport_ticket_sign_in, container, false);
        // Once a captcha was shown, every resend carries the typed code and the captcha's ick.
        view.findViewById(R.id.passport_send_ticket).setOnClickListener(v -> presenter.sendTicket(phone,
                captcha == null ? null : new CaptchaInput(text(R.id.passport_captcha_code), captcha.getIck())));
        view.findViewById(R.id.passport_ticket_login).setOnClickListener(v -> {
            if (passwordCredential == null) {
                presenter.verifyTicket(phone, text(R.id.passport_ticket));
            } else {
                // The ticket field is not read in this mode, and the stored credential is reused
                // on every retry.
                passwordCredential.setPassword(text(R.id.passport_password));
                presenter.authenticate(passwordCredential);
            }
        });
        return view;
    }

    @Override
    public void onTicketEmpty() {
        showErrorRes(R.string.passport_ticket_empty);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showErrorRes(int resId) {
        ((EditText) findCachedView(R.id.passport_ticket)).setError(getString(resId));
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onAuthError(RegisterCredential authCredential, int resId) {
        // Keeping the credential lets the next tap retry with a new password.
        passwordCredential = authCredential;
        ((EditText) findCachedView(R.id.passport_password)).setError(getString(resId));
    }

    @Override
    public void onAuthRequired(RegisterCredential authCredential) {
        passwordCredential = authCredential;
        findCachedView(R.id.passport_password).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegisterRequired(AuthCredential authCredential, RegisterUserInfo userInfo) {
        // Registration starts at once, with the details the presenter gave and no further input.
        presenter.register(authCredential, userInfo);
    }

    @Override
    public void onCaptchaRequired(Captcha captcha, PhoneWrapper phone) {
        // The phone argument is not stored, so resends use the phone from the arguments.
        this.captcha = captcha;
        ((ImageView) findCachedView(R.id.passport_captcha_image)).setImageBitmap(captcha.getBitmap());
        findCachedView(R.id.passport_captcha_image).setVisibility(View.VISIBLE);
        findCachedView(R.id.passport_captcha_code).setVisibility(View.VISIBLE);
    }

    /** The ticket was sent again: the screen waits for it. */
    @Override
    public void onTicketSent() {
    }

    public static final class Companion {
        public final TicketSignInFragment newInstance(PhoneWrapper phone) {
            TicketSignInFragment fragment = new TicketSignInFragment();
            Bundle arguments = new Bundle();
            // The fields go into the Bundle one by one because onCreateView rebuilds the wrapper
            // from them.
            arguments.putString("sid", phone.getSid());
            arguments.putString("phone", phone.getPhone());
            if (phone.getActivateInfo() != null) {
                arguments.putString("activator_phone", phone.getActivateInfo().phone);
                arguments.putString("activator_token", phone.getActivateInfo().activatorToken);
            }
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
