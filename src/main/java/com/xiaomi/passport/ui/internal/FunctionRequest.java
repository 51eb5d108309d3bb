/*
 * Request whose value comes from a plain Function0, letting AsyncRequest.factory.create turn any
 * function into something that can be mapped and subscribed. Its work is the function call itself,
 * so threading is decided by AsyncRequest.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.exception.CreateUserNotActivatedException;
import com.xiaomi.accountsdk.account.exception.InvalidEmailException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.WrongPasswordException;
import com.xiaomi.accountsdk.exception.AccessDeniedException;
import com.xiaomi.accountsdk.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.exception.InvalidPwdPatternException;
import com.xiaomi.passport.snscorelib.internal.exception.SignTokenExpiredException;

import java.io.IOException;

import kotlin.jvm.functions.Function0;

public final class FunctionRequest<V> extends AsyncRequest<V> {
    /**
     * Invoked once per execution, so a request subscribed twice runs the function twice.
     */
    final Function0<V> func;

    @Override
    public V execute() throws CreateUserNotActivatedException, InvalidEmailException, NeedVerificationException, NeedCaptchaException, WrongPasswordException, AccessDeniedException, IllegalDeviceException, InvalidPwdPatternException, SignTokenExpiredException, IOException {
        return func.invoke();
    }

    /**
     * Package-private; requests are built through AsyncRequest.factory.create.
     */
    FunctionRequest(Function0<V> func) {
        super();
        this.func = func;
    }
}
