package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.smsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.xiaomi.passport.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** PhoneLoginPresenter.login: the service's login preference for the number picks the next step. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private final PassportTestSupport.Recorder view = new PassportTestSupport.Recorder();
    private PhoneLoginPresenter presenter;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        presenter = new PhoneLoginPresenter(context, "passportapi", view.as(PhoneLoginContract.View.class), null, 8, null);
    }

    private static PhoneWrapper phone(String number) {
        return new PhoneWrapper(number, null, "passportapi");
    }

    @Test
    public void numberWithPasswordShowsThePasswordLoginForIt() {
        addAccount("20001", "secret-1", "13800000001");

        presenter.login(phone("13800000001"));

        assertEquals("13800000001", view.awaitArg("showPasswordLogin"));
        assertNull(smsTo("13800000001"));
    }

    @Test
    public void numberThatSignsInBySmsGetsTheTicket() {
        addAccount("20002", null, "13800000002");
        PhoneWrapper phone = phone("13800000002");

        presenter.login(phone);

        assertEquals(phone, view.awaitArg("showTicketInput"));
        assertNotNull(smsTo("13800000002"));
        assertFalse(view.calls.contains("showPasswordLogin"));
    }

    @Test
    public void missingOrInvalidNumberShowsThePhoneError() {
        presenter.login(null);
        assertEquals(R.string.passport_error_phone_error, view.awaitArg("showErrorRes"));
        assertFalse(view.calls.contains("showLoading"));

        view.clear();
        presenter.login(phone("12ab"));
        assertEquals(R.string.passport_error_phone_error, view.awaitArg("showErrorRes"));
        assertTrue(view.calls.contains("onFinish"));
    }

    @Test
    public void noNetworkGivesOnIoError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        presenter.login(phone("13800000003"));

        assertTrue(view.awaitArg("onIoError") instanceof IOException);
    }
}
