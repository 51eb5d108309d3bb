/*
 * Gives the tests one route through the sign-in flow: seed accounts in the application's
 * AccountManager, open AddAccountActivity through the login component intent, fill fields and
 * click, then read what the screen returned. Clicks and fragment lookups drain the main looper
 * first, so that posted work and fragment changes have run before the test looks. Request results
 * arrive from a background thread and are delivered on the main looper, so await keeps draining
 * the looper while it polls a condition. All helpers share the AccountManager and the
 * "passport_sms" preferences.
 */
package com.xiaomi.passport.ui.internal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Accounts of the sign-in service, the sign-in screen as the app opens it, and waiting for requests. */
final class PassportTestSupport {
    private PassportTestSupport() {
    }

    static AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    static Account addAccount(String name, String password, String phone) {
        // The type "com.xiaomi" is the one that PhoneLoginTest.accountOf searches.
        Account account = new Account(name, "com.xiaomi");
        // The password may be null, as it is for accounts that only sign in by SMS.
        accounts().addAccountExplicitly(account, password, new Bundle());
        // A null phone is stored as null user data.
        accounts().setUserData(account, "phone", phone);
        return account;
    }

    /** The SMS ticket last sent to the number. */
    static String smsTo(String phone) {
        // Mode 0 is a private file; null means no ticket has been sent to that number.
        return RuntimeEnvironment.getApplication().getSharedPreferences("passport_sms", 0).getString(phone, null);
    }

    /** The sign-in screen, started as the app starts it: an intent to ActivityComponents' login component. */
    static ActivityController<AddAccountActivity> openSignIn() {
        Intent intent = new Intent().setComponent(new ActivityComponents(RuntimeEnvironment.getApplication()).getLoginComponent());
        // setup() takes the activity through create, start and resume, so its fragment is
        // attached.
        return Robolectric.buildActivity(AddAccountActivity.class, intent).setup();
    }

    /** The fragment the screen shows. */
    static Fragment screen(AddAccountActivity activity) {
        // Idling first commits any pending fragment transaction, so the lookup sees the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main thread before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(Activity activity, String userId, String password) {
        type(activity, com.xiaomi.passport.ui.R.id.passport_user_id, userId);
        type(activity, com.xiaomi.passport.ui.R.id.passport_password, password);
        // One click after both fields are filled; the request's result comes later, through await.
        click(activity, com.xiaomi.passport.ui.R.id.passport_login_button);
    }

    /** The account name the screen returned as its result. */
    static String signedIn(Activity activity) {
        // Fails after the await timeout if the screen never finishes.
        await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // Any result code other than RESULT_OK gives null.
        return shadowOf(activity).getResultCode() == Activity.RESULT_OK ? result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
    }

    /** Runs the main looper until the condition holds; requests finish on a background thread. */
    static void await(BooleanSupplier done) {
        // The deadline is 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                // The 5 ms pause lets the background request thread make progress.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
