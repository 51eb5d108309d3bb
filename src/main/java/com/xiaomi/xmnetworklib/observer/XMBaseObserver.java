package com.xiaomi.xmnetworklib.observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.model.HttpResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Observer of one XMHttpService request. onNext gets the ResponseBody of a GET or the HttpResult
 * of a POST: code 200 hands the data to onSuccess, any other code goes to
 * onError(new NetworkException(code, msg)), and a failed call to onError(ErrorConverter.convert(e)).
 * A subclass that names a type argument (extends XMBaseObserver&lt;Foo&gt;) gets its data parsed
 * into that type; one that names none gets the data as Gson parsed it (LinkedTreeMap, List, ...).
 */
public abstract class XMBaseObserver<T> extends DisposableObserver<Object> {

    public abstract void onSuccess(Object data);

    public abstract void onError(ErrorConverter.NetworkException exception);

    @Override
    public void onNext(Object o) {
        HttpResult result;
        try {
            result = toResult(o);
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (result.getCode() == 200) {
            onSuccess(result.getData());
        } else {
            onError(new ErrorConverter.NetworkException(result.getCode(), result.getMsg()));
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(ErrorConverter.convert(e));
    }

    @Override
    public void onComplete() {
    }

    private HttpResult toResult(Object o) throws Exception {
        Gson gson = new Gson();
        Type dataType = dataType();
        if (o instanceof ResponseBody) {
            String json = ((ResponseBody) o).string();
            Type resultType = dataType == null ? HttpResult.class
                    : TypeToken.getParameterized(HttpResult.class, dataType).getType();
            return gson.fromJson(json, resultType);
        }
        HttpResult result = (HttpResult) o;
        if (dataType != null && result.getCode() == 200 && result.getData() != null) {
            result.setData(gson.fromJson(gson.toJsonTree(result.getData()), dataType));
        }
        return result;
    }

    /**
     * The type argument the subclass gave to XMBaseObserver, or null when it gave none.
     */
    private Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != XMBaseObserver.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return null;
    }
}
