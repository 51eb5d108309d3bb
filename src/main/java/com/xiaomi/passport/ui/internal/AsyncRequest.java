/*
 * Wraps a computation whose outcome reaches callbacks as a Result. subscribe hands the success and
 * failure callbacks to ResultDispatcher. dispatchResult then runs execute on the calling thread
 * when DebugConfig reports debug mode; otherwise it runs on the AsyncTask thread pool and posts
 * the outcome to the main thread. Any Throwable from execute becomes a Result.Failure, and map
 * builds a new request lazily, so nothing runs until that request is subscribed.
 */
package com.xiaomi.passport.ui.internal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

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

public abstract class AsyncRequest<V> {

    /**
     * Get value of type V.
     * If the calculation fails, please throw Exception instead of returning null.
     *
     * @return the value of type V
     */
    public abstract V execute() throws CreateUserNotActivatedException, InvalidEmailException, NeedVerificationException, NeedCaptchaException, WrongPasswordException, AccessDeniedException, IllegalDeviceException, InvalidPwdPatternException, SignTokenExpiredException, IOException;

    /**
     * Exactly one of the two paths runs, because the flag is read once into isDebug.
     */
    private final void dispatchResult(final Function1<? super Result<V>, Unit> callback) {
        boolean isDebug = DebugConfig.Companion.isDebug();

        if (isDebug) {
            executeSync(callback);
        }

        if (!isDebug) {
            executeAsync(callback);
        }
    }

    public final void subscribe(Function1<? super V, Unit> success, Function1<? super Throwable, Unit> fail) {
        dispatchResult(new ResultDispatcher(success, fail));
    }

    public final void subscribe(Function1<? super V, Unit> success) {
        // Without a failure callback, errors are only logged by LogErrorHandler.
        subscribe(success, LogErrorHandler.instance);
    }

    /**
     * The source request runs inside the new request's execute, so func1 runs on the same thread,
     * and an exception from either one reaches the subscriber as a failure.
     */
    public final <T> AsyncRequest<T> map(final Function1<? super V, ? extends T> func1) {
        return new AsyncRequest<T>() {
            @Override
            public T execute() throws CreateUserNotActivatedException, InvalidEmailException, NeedVerificationException, NeedCaptchaException, WrongPasswordException, AccessDeniedException, IllegalDeviceException, InvalidPwdPatternException, SignTokenExpiredException, IOException {
                return func1.invoke(AsyncRequest.this.execute());
            }
        };
    }

    /**
     * Blocks the caller until execute finishes; the callback runs on the calling thread.
     */
    private final void executeSync(Function1<? super Result<V>, Unit> callback) {
        try {
            V value = this.execute();
            callback.invoke(new Result.Success<V>(value));
        } catch (Throwable error) {
            callback.invoke(new Result.Failure<V>(error));
        }
    }

    private final void executeAsync(final Function1<? super Result<V>, Unit> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                // Bound to the main looper, so both outcomes are posted to and delivered on the
                // main thread, not the pool thread.
                final Handler handler = new Handler(Looper.getMainLooper());

                try {
                    final V value = execute();
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.invoke(new Result.Success<V>(value));
                        }
                    });
                } catch (final Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.invoke(new Result.Failure<V>(error));
                        }
                    });
                }

            }
        });
    }

    /**
     * Entry point for turning a plain function into a request through create.
     */
    public static final AsyncRequest.Companion factory = new AsyncRequest.Companion(null);

    public static final class Companion {

        public final <V> AsyncRequest<V> create(final Function0<? extends V> func) {
            // Each call wraps func in a new FunctionRequest; func is invoked only when that
            // request executes.
            return (AsyncRequest) (new FunctionRequest(func));
        }

        private Companion() {
        }

        /**
         * The marker parameter only selects this constructor, which delegates to the private one.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
