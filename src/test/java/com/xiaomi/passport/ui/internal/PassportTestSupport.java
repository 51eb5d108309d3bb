package com.xiaomi.passport.ui.internal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Accounts of the sign-in service, waiting for requests, and views that record what they are told. */
final class PassportTestSupport {
    private PassportTestSupport() {
    }

    static AccountManager accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    static Account addAccount(String name, String password, String phone) {
        Account account = new Account(name, "com.xiaomi");
        accounts().addAccountExplicitly(account, password, new Bundle());
        accounts().setUserData(account, "phone", phone);
        return account;
    }

    /** The SMS ticket last sent to the number. */
    static String smsTo(String phone) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("passport_sms", 0).getString(phone, null);
    }

    /** Runs the main looper until the condition holds; requests finish on a background thread. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A view (any interface) that records each call by method name with its arguments. */
    static final class Recorder implements InvocationHandler {
        final List<String> calls = new CopyOnWriteArrayList<>();
        private final List<Object[]> args = new CopyOnWriteArrayList<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) {
            args.add(arguments);
            calls.add(method.getName());
            return null;
        }

        @SuppressWarnings("unchecked")
        <T> T as(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        void clear() {
            calls.clear();
            args.clear();
        }

        /** Waits for the call and gives its arguments. */
        Object[] awaitArgs(String name) {
            await(() -> calls.contains(name));
            return args.get(calls.lastIndexOf(name));
        }

        Object awaitArg(String name) {
            Object[] found = awaitArgs(name);
            return found == null ? null : found[0];
        }
    }
}
