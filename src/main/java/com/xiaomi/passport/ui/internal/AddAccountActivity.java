/*
 * Runs the whole login flow in one activity by swapping fragments in android.R.id.content. The
 * first screen comes from the NORMAL handler for the intent's sid, and the same handler wires a
 * presenter to every LoginFragment that attaches. An SNS login is tracked in snsTask from
 * startSnsLogin until onActivityResult sees that task's request code. onAddAccountSuccess sets
 * RESULT_OK with the account name and type, then finishes.
 */
package com.xiaomi.passport.ui.internal;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.internal.request.SNSRequest;

import java.io.IOException;

import kotlin.Unit;

/**
 * The login and add-account screen: hosts the login-flow fragments, starting with the password login
 * for the intent's sid, runs the SNS logins started from them, and returns the signed-in account as
 * its result.
 */
public class AddAccountActivity extends AppCompatActivity implements AddAccountListener {
    public static final String EXTRA_SID = "service_id";
    /**
     * Set only by startSnsLogin and cleared as the matching result is taken; null when no SNS
     * login is pending.
     */
    private SnsLoginTask snsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings the fragments back, so adding the first one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            showFirstFragment();
        }
    }

    protected void showFirstFragment() {
        String sid = getIntent().getStringExtra(EXTRA_SID);
        // "passportapi" is the sid used when the intent carries none.
        if (sid == null) {
            sid = "passportapi";
        }
        // The NORMAL handler must be a BaseAuthHandler, or the cast throws ClassCastException.
        BaseAuthHandler handler = (BaseAuthHandler) LoginRegistry.instance.createHandler(AccountType.NORMAL.getName());
        AuthFragment fragment = handler.findFragment(sid);
        // commitNow runs the transaction at once, so the first screen is attached before onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    /**
     * Every LoginFragment gets its presenter as it attaches: the first, one for a phone number and
     * one re-created after a configuration change.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The fragment's arguments must hold "sid", as LoginFragment.Companion.newInstance puts
        // it.
        if (fragment instanceof LoginFragment) {
            BaseAuthHandler handler = (BaseAuthHandler) LoginRegistry.instance.createHandler(AccountType.NORMAL.getName());
            handler.attachFragment(fragment.getArguments().getString("sid"), (AuthFragment) fragment);
        }
    }

    /** Starts the SNS task's login; the answer of its screen comes back to onActivityResult. */
    public void startSnsLogin(SnsLoginTask task, String sid) {
        // Stored before startLogin, so the result that comes back can be matched to this task.
        snsTask = task;
        task.startLogin(this, sid);
    }

    /**
     * Hands the answer to the running SNS task, then signs in with the credential it made: the account
     * ends the screen, a bind demand opens the bind page, and no credential (cancel, error) leaves the
     * screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnsLoginTask task = snsTask;
        // A result with another request code, or with no pending task, is left to the superclass
        // call above.
        if (task == null || requestCode != task.getRequestCode()) {
            return;
        }
        // Cleared first, so a second result with the same code is ignored.
        snsTask = null;
        // Clearing before task.onActivityResult means the credential read next was produced by
        // this result, not left over from an earlier one.
        SnsLoginTask.Companion.clearCredential();
        task.onActivityResult(this, requestCode, resultCode, data);
        SnsCredential credential = SnsLoginTask.Companion.getCredential();
        if (credential == null) {
            return;
        }
        // The current screen must be an AccountBaseFragment; it receives the loading and outcome
        // calls.
        AccountBaseFragment screen = (AccountBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        screen.showLoadingDialog();
        // Both lambdas return Unit.INSTANCE because subscribe takes Kotlin functions.
        task.login(this, credential).subscribe(account -> {
            screen.dismissLoadingDialog();
            screen.onLoginSuccess(account);
            return Unit.INSTANCE;
        }, error -> {
            screen.dismissLoadingDialog();
            // Checked first, so an error that is a BindRequiredException goes to the bind page
            // whatever else it extends.
            if (error instanceof SNSRequest.BindRequiredException) {
                // The bind page consumes the pending bind, as SnsBindCheck does.
                SnsLoginTask.Companion.clearBindParameter();
                screen.onSnsBindRequired(new SnsBindException(((SNSRequest.BindRequiredException) error).getSnsBindParameter()));
            } else if (error instanceof IOException) {
                screen.onIoError((IOException) error);
            } else {
                screen.onFailure(error);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void gotoFragment(Fragment fragment, boolean addToStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        // With addToStack, goBack can return to the screen being replaced.
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        // commit runs the transaction later, unlike the commitNow used for the first screen.
        transaction.commit();
    }

    @Override
    public void goBack(boolean finishWhenFirst) {
        // popBackStackImmediate returns false when the stack is empty, which means the first
        // screen is showing; only then can finish run.
        if (!getSupportFragmentManager().popBackStackImmediate() && finishWhenFirst) {
            finish();
        }
    }

    @Override
    public void onAddAccountSuccess(AccountInfo accountInfo) {
        Intent result = new Intent();
        // The user id becomes the account name, and the account type is fixed.
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountInfo.userId);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        setResult(RESULT_OK, result);
        finish();
    }
}
