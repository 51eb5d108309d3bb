/*
 * Hands the user's choice of phone to a PhoneLoginPresenter and follows its callbacks. The next
 * button has two modes, kept in the captcha field: null logs in the typed number, and non-null
 * resends the ticket for the phone the captcha was shown for. The callbacks move on to
 * AccountLoginHandler's password screen or to the fragment factory's ticket screen, or they mark
 * errors on the number field. Every PhoneWrapper built here carries the sid from the arguments.
 */
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.passport.ui.R;

import kotlin.Unit;

/**
 * The phone login screen: a typed number or the device's own number; the presenter moves on to the
 * password login for the number or to its SMS ticket.
 */
public class PhoneLoginFragment extends AccountBaseFragment implements PhoneLoginContract.View {
    public static final Companion Companion = new Companion();
    private PhoneLoginContract.Presenter presenter;
    private String sid;
    private Captcha captcha;
    private PhoneWrapper captchaPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sid = getArguments().getString("sid");
        presenter = new PhoneLoginPresenter(getContext(), sid, this, null, 8, null);
        // Reset on each new view so the next button starts by logging in the typed number.
        captcha = null;
        View view = inflater.inflate(R.layout.passport_phone_login, container, false);
        view.findViewById(R.id.passport_phone_next).setOnClickListener(v -> {
            if (captcha == null) {
                presenter.login(new PhoneWrapper(text(R.id.passport_phone), null, sid));
            } else {
                // After a captcha, this resends the ticket for the phone the captcha was shown
                // for, with the typed code and the captcha's ick. The number field is not read
                // again.
                presenter.sendTicket(captchaPhone, new CaptchaInput(text(R.id.passport_captcha_code), captcha.getIck()));
            }
        });
        return view;
    }

    /** Offers the device's own number, vouched for by its activator info, where it has one. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new AuthRepositoryImpl().getActivatorPhones(getContext(), false).subscribe(phones -> {
            if (!phones.isEmpty()) {
                // Only the first activator phone is offered.
                ActivatorPhoneInfo info = phones.get(0);
                Button device = view.findViewById(R.id.passport_device_phone);
                device.setText(getString(R.string.passport_use_device_phone, info.phone));
                // Logs in with the activator info and no typed number.
                device.setOnClickListener(v -> presenter.login(new PhoneWrapper(null, info, sid)));
                device.setVisibility(View.VISIBLE);
            }
            // The subscriber is a Kotlin function type, so it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void showErrorRes(int resId) {
        ((EditText) findCachedView(R.id.passport_phone)).setError(getString(resId));
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showPasswordLogin(String phone) {
        // The cast holds because LoginRegistry returns an AccountLoginHandler for
        // AccountType.NORMAL's name.
        AccountLoginHandler handler = (AccountLoginHandler) LoginRegistry.instance.createHandler(AccountType.NORMAL.getName());
        gotoFragment(handler.findFragmentByUser(sid, phone), true);
    }

    @Override
    public void showTicketInput(PhoneWrapper phone) {
        gotoFragment(getFragmentFactory().getTicketSignInFragment(phone), true);
    }

    @Override
    public void showCaptcha(Captcha captcha, PhoneWrapper phone) {
        // Storing both switches the next button to resending the ticket for this phone.
        this.captcha = captcha;
        this.captchaPhone = phone;
        ((ImageView) findCachedView(R.id.passport_captcha_image)).setImageBitmap(captcha.getBitmap());
        findCachedView(R.id.passport_captcha_image).setVisibility(View.VISIBLE);
        findCachedView(R.id.passport_captcha_code).setVisibility(View.VISIBLE);
    }

    /** The device's number is no longer vouched for: a typed number is left. */
    @Override
    public void onTokenExpired() {
        findCachedView(R.id.passport_device_phone).setVisibility(View.GONE);
    }

    /**
     * newInstance puts the sid where onCreateView reads it back.
     */
    public static final class Companion {
        public final PhoneLoginFragment newInstance(String sid) {
            PhoneLoginFragment fragment = new PhoneLoginFragment();
            Bundle arguments = new Bundle();
            arguments.putString("sid", sid);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
