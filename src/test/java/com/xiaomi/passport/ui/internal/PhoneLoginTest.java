/*
 * Each test moves from the sign-in screen to PhoneLoginFragment, enters or picks a number, then
 * waits for the screen to switch by polling the fragment shown in android.R.id.content. Tickets
 * are read back from the preferences that smsTo reads. Field errors are collected by
 * errorAfterClick, which clears the error first so that an earlier one is not taken as the new
 * result. Accounts that registration creates have names the test cannot know ahead of time, so
 * accountOf finds them by their "phone" user data.
 */
package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.click;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.openSignIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.screen;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.signedIn;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.smsTo;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.passport.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone login from the sign-in screen: the number leads to the password login for it or to the SMS
 * ticket screen, which signs in, registers a new number, or asks for a password first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private static AddAccountActivity openPhoneLogin() {
        AddAccountActivity activity = openSignIn().get();
        click(activity, R.id.passport_phone_login);
        // Fails the calling test at once if the phone button leads anywhere else.
        assertTrue(screen(activity) instanceof PhoneLoginFragment);
        return activity;
    }

    private static void enterNumber(AddAccountActivity activity, String number) {
        type(activity, R.id.passport_phone, number);
        click(activity, R.id.passport_phone_next);
    }

    /** Clicks the view and waits for the error it then shows on the field. */
    private static String errorAfterClick(AddAccountActivity activity, int click, int field) {
        EditText text = activity.findViewById(field);
        // Without clearing, an error left by an earlier click would end the wait immediately.
        text.setError(null);
        click(activity, click);
        await(() -> text.getError() != null);
        return text.getError().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Account accountOf(String number) {
        // Returns the first "com.xiaomi" account whose "phone" user data equals the number, or
        // null if there is none.
        for (Account account : accounts().getAccountsByType("com.xiaomi")) {
            if (number.equals(accounts().getUserData(account, "phone"))) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void numberWithPasswordLeadsToThePasswordLoginForItThatSignsIn() {
        // The account has a password, so its number should open the password login and not the
        // ticket screen.
        addAccount("20001", "secret-1", "13800000001");
        AddAccountActivity activity = openPhoneLogin();

        enterNumber(activity, "13800000001");
        await(() -> screen(activity) instanceof LoginFragment);
        // The password login opens with the number already in its user id field.
        assertEquals("13800000001", ((EditText) activity.findViewById(R.id.passport_user_id)).getText().toString());
        // No SMS is sent on this path.
        assertNull(smsTo("13800000001"));

        // The number is the user id of the password login.
        type(activity, R.id.passport_password, "secret-1");
        click(activity, R.id.passport_login_button);
        assertEquals("20001", signedIn(activity));
    }

    @Test
    public void numberThatSignsInBySmsGetsTheTicketScreenWhereTheTicketSignsIn() {
        // A null password makes this an SMS-only account, which leads to the ticket screen.
        addAccount("20002", null, "13800000002");
        AddAccountActivity activity = openPhoneLogin();

        enterNumber(activity, "13800000002");
        await(() -> screen(activity) instanceof TicketSignInFragment);
        String ticket = smsTo("13800000002");
        assertNotNull(ticket);

        // An empty or a wrong ticket is asked for again.
        assertEquals(string(R.string.passport_ticket_empty),
                errorAfterClick(activity, R.id.passport_ticket_login, R.id.passport_ticket));
        // The typed value always differs from the sent ticket: when the ticket is "000000",
        // "111111" is typed, and otherwise "000000".
        type(activity, R.id.passport_ticket, "000000".equals(ticket) ? "111111" : "000000");
        // A wrong ticket brings back the same passport_ticket_empty message as an empty one.
        assertEquals(string(R.string.passport_ticket_empty),
                errorAfterClick(activity, R.id.passport_ticket_login, R.id.passport_ticket));

        type(activity, R.id.passport_ticket, ticket);
        click(activity, R.id.passport_ticket_login);
        assertEquals("20002", signedIn(activity));
    }

    @Test
    public void newNumberOfTheDeviceIsRegisteredOnTheTicketScreen() {
        // Reading the line number needs READ_PHONE_STATE, so the permission is granted before the
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("13800000003");
        AddAccountActivity activity = openPhoneLogin();

        View device = activity.findViewById(R.id.passport_device_phone);
        // The device-number button only appears once the number has been read, so the test waits
        // for it.
        await(() -> device.getVisibility() == View.VISIBLE);
        click(activity, R.id.passport_device_phone);
        await(() -> screen(activity) instanceof TicketSignInFragment);

        type(activity, R.id.passport_ticket, smsTo("13800000003"));
        click(activity, R.id.passport_ticket_login);
        // The new account is found by its phone number, because its name is assigned at
        // registration.
        assertEquals(accountOf("13800000003").name, signedIn(activity));
    }

    @Test
    public void recycledNumberRegistersOnceAValidPasswordIsGiven() {
        Account old = addAccount("20005", null, "13800000005");
        // The "recycled" user data makes a valid ticket alone not enough to sign in.
        accounts().setUserData(old, "recycled", "true");
        AddAccountActivity activity = openPhoneLogin();
        enterNumber(activity, "13800000005");
        await(() -> screen(activity) instanceof TicketSignInFragment);
        type(activity, R.id.passport_ticket, smsTo("13800000005"));
        click(activity, R.id.passport_ticket_login);

        View password = activity.findViewById(R.id.passport_password);
        // After the ticket, the screen asks for a password by showing the password field.
        await(() -> password.getVisibility() == View.VISIBLE);
        type(activity, R.id.passport_password, "short");
        // "short" is rejected with passport_password_req_notice; "longer-pass-1" is then accepted.
        assertEquals(string(R.string.passport_password_req_notice),
                errorAfterClick(activity, R.id.passport_ticket_login, R.id.passport_password));

        type(activity, R.id.passport_password, "longer-pass-1");
        click(activity, R.id.passport_ticket_login);
        Account registered = accountOf("13800000005");
        assertEquals(registered.name, signedIn(activity));
        // The password given on the ticket screen becomes the registered account's password.
        assertEquals("longer-pass-1", accounts().getPassword(registered));
    }

    @Test
    public void invalidNumberAndNoNetworkAreShownOnThePhoneScreen() {
        AddAccountActivity activity = openPhoneLogin();
        type(activity, R.id.passport_phone, "12ab");
        // "12ab" is refused as a phone number before any request is made.
        assertEquals(string(R.string.passport_error_phone_error),
                errorAfterClick(activity, R.id.passport_phone_next, R.id.passport_phone));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next request is stopped and reported by a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        enterNumber(activity, "13800000004");
        await(() -> string(R.string.passport_error_network).equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the user on the phone screen.
        assertTrue(screen(activity) instanceof PhoneLoginFragment);
    }
}
