/*
 * Last step of BaseLoginHandler.login. If SnsLoginTask holds a pending SNS bind parameter, it
 * clears the parameter and fails the login with SnsBindException; otherwise it returns the account
 * unchanged.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SnsBindCheck extends Lambda<AccountInfo> implements Function1<AccountInfo, AccountInfo> {
    public static final SnsBindCheck INSTANCE = new SnsBindCheck();

    SnsBindCheck() {
        super(1);
    }

    @Override
    public final AccountInfo invoke(AccountInfo it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        if (!SnsLoginTask.Companion.hasBindParameter()) {
            return it;
        }
        SNSBindParameter parameter = SnsLoginTask.Companion.getBindParameter();
        // If hasBindParameter is true but the getter returns null, this throws
        // NullPointerException before any exception is built.
        if (parameter == null) {
            Intrinsics.throwNpe();
        }
        SnsBindException exception = new SnsBindException(parameter);
        // The parameter is cleared before the throw, so the same pending bind fails only one
        // login.
        SnsLoginTask.Companion.clearBindParameter();
        throw SnsBindCheck.<RuntimeException>rethrow(exception);
    }

    // Throws a checked exception from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast means that no runtime check happens, and the checked SnsBindException
        // leaves invoke as is.
        throw (T) thrown;
    }
}
