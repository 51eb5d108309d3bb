/*
 * Passes the text of an outside server's reply to the subclass with no envelope and no code check,
 * so any reply that can be read is a success.
 */
package com.xiaomi.xmnetworklib.observer;

import com.xiaomi.xmnetworklib.error.ErrorConverter;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Observer of a call to an outside server: the body is handed to onSuccess as it came, as text,
 * without being read as an HttpResult. A failed call goes to onError(ErrorConverter.convert(e)).
 */
public abstract class OutsideBaseObserver extends DisposableObserver<ResponseBody> {

    public abstract void onSuccess(String body);

    public abstract void onError(ErrorConverter.NetworkException exception);

    @Override
    public void onNext(ResponseBody responseBody) {
        String body;
        try {
            // string() reads the whole body into memory. A read failure goes through
            // onError(Throwable), the same way a failed call does.
            body = responseBody.string();
        } catch (Exception e) {
            onError(e);
            return;
        }
        onSuccess(body);
    }

    @Override
    public void onError(Throwable e) {
        onError(ErrorConverter.convert(e));
    }

    @Override
    public void onComplete() {
    }
}
