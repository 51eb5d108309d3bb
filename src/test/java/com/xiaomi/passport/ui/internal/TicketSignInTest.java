package com.xiaomi.passport.ui.internal;

import static com.xiaomi.passport.ui.internal.PassportTestSupport.accounts;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.addAccount;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.await;
import static com.xiaomi.passport.ui.internal.PassportTestSupport.smsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.accounts.Account;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TicketSignInPresenter: SMS ticket sign-in, registration and the password it may need. */
@RunWith(RobolectricTestRunner.class)
public class TicketSignInTest {
    private final PassportTestSupport.Recorder view = new PassportTestSupport.Recorder();
    private TicketSignInPresenter presenter;

    @Before
    public void setUp() {
        presenter = new TicketSignInPresenter(RuntimeEnvironment.getApplication(), "passportapi",
                view.as(TicketSignInContract.View.class), null, 8, null);
    }

    /** Sends a ticket to the number and returns it. */
    private PhoneWrapper sendTicket(String number) {
        PhoneWrapper phone = new PhoneWrapper(number, null, "passportapi");
        presenter.sendTicket(phone, null);
        await(() -> view.calls.contains("onLoginSuccess"));
        view.clear();
        return phone;
    }

    private static Account accountOf(String number) {
        for (Account account : accounts().getAccountsByType("com.xiaomi")) {
            if (number.equals(accounts().getUserData(account, "phone"))) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void emptyTicketAsksAgainWithoutARequest() {
        presenter.verifyTicket(new PhoneWrapper("13900000001", null, "passportapi"), "");
        assertEquals(java.util.Collections.singletonList("onTicketEmpty"), view.calls);
    }

    @Test
    public void goodTicketSignsInTheNumbersAccountAndARejectedOneAsksAgain() {
        addAccount("30001", "secret-1", "13900000002");
        PhoneWrapper phone = sendTicket("13900000002");

        presenter.verifyTicket(phone, "000000".equals(smsTo("13900000002")) ? "111111" : "000000");
        view.awaitArg("onTicketEmpty");

        presenter.verifyTicket(phone, smsTo("13900000002"));
        AccountInfo account = (AccountInfo) view.awaitArg("onLoginSuccess");
        assertEquals("30001", account.userId);
    }

    @Test
    public void unregisteredNumberRegistersThroughRegisterAndRegisterFlagged() {
        PhoneWrapper phone = sendTicket("13900000003");
        presenter.verifyTicket(phone, smsTo("13900000003"));
        Object[] required = view.awaitArgs("onRegisterRequired");

        presenter.register((AuthCredential) required[0], (RegisterUserInfo) required[1]);
        AccountInfo registered = (AccountInfo) view.awaitArg("onLoginSuccess");
        assertEquals(registered.userId, accountOf("13900000003").name);

        view.clear();
        PhoneWrapper other = sendTicket("13900000004");
        presenter.verifyTicket(other, smsTo("13900000004"));
        required = view.awaitArgs("onRegisterRequired");
        presenter.registerFlagged((AuthCredential) required[0], (RegisterUserInfo) required[1]);
        AccountInfo flagged = (AccountInfo) view.awaitArg("onLoginSuccess");
        assertEquals(flagged.userId, accountOf("13900000004").name);
    }

    @Test
    public void recycledNumberNeedsAPasswordThatIsValid() {
        Account old = addAccount("30005", "old-pass-1", "13900000005");
        accounts().setUserData(old, "recycled", "true");
        PhoneWrapper phone = sendTicket("13900000005");
        presenter.verifyTicket(phone, smsTo("13900000005"));
        Object[] required = view.awaitArgs("onRegisterRequired");

        presenter.registerFlagged((AuthCredential) required[0], (RegisterUserInfo) required[1]);
        RegisterCredential credential = (RegisterCredential) view.awaitArg("onAuthRequired");

        credential.setPassword("short");
        presenter.authenticate(credential);
        Object[] authError = view.awaitArgs("onAuthError");
        assertSame(credential, authError[0]);
        assertEquals(R.string.passport_password_req_notice, authError[1]);

        credential.setPassword("longer-pass-1");
        presenter.authenticate(credential);
        AccountInfo account = (AccountInfo) view.awaitArg("onLoginSuccess");
        assertEquals(account.userId, accountOf("13900000005").name);
        assertEquals("longer-pass-1", accounts().getPassword(accountOf("13900000005")));
    }
}
