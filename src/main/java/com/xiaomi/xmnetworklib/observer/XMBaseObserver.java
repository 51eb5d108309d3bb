/*
 * Turns each response into exactly one onSuccess or onError call on the subclass. toResult
 * normalises the input into an HttpResult, using dataType, which walks the subclass's generic
 * superclasses to find the wanted data type. Any exception while reading or parsing takes the same
 * path as a failed call.
 */
package com.xiaomi.xmnetworklib.observer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.model.HttpResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * Observer of one XMHttpService request. onNext gets the ResponseBody of a GET or the HttpResult
 * of a POST: code 200 hands the data to onSuccess, any other code goes to
 * onError(new NetworkException(code, msg)), and a failed call to onError(ErrorConverter.convert(e)).
 * A subclass that names a type argument (extends XMBaseObserver&lt;Foo&gt;) gets its data parsed
 * into that type; one that names none gets the data as Gson parsed it (LinkedTreeMap, List, ...),
 * with whole numbers as Long so that ids keep every digit.
 */
public abstract class XMBaseObserver<T> extends DisposableObserver<Object> {

    public abstract void onSuccess(Object data);

    public abstract void onError(ErrorConverter.NetworkException exception);

    @Override
    public void onNext(Object o) {
        HttpResult result;
        try {
            // Reading and parsing both happen inside the try, so a malformed body reaches the
            // subclass as a converted error and does not escape from onNext.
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
        // A new Gson is made for each response. LONG_OR_DOUBLE applies only where the target is
        // Object, so typed fields keep their declared number types.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        Type dataType = dataType();
        if (o instanceof ResponseBody) {
            String json = ((ResponseBody) o).string();
            Type resultType = dataType == null ? HttpResult.class
                    : TypeToken.getParameterized(HttpResult.class, dataType).getType();
            return gson.fromJson(json, resultType);
        }
        // A POST arrives already parsed, so its data has a generic Gson shape. When a type is
        // wanted and the code is 200, the data is turned back into a JSON tree and read again into
        // that type. Error results and null data are left as they are.
        HttpResult result = (HttpResult) o;
        if (dataType != null && result.getCode() == 200 && result.getData() != null) {
            result.setData(gson.fromJson(gson.toJsonTree(result.getData()), dataType));
        }
        return result;
    }

    /**
     * The type argument given to XMBaseObserver by the subclass (followed through generic
     * classes in between), or null when none was given.
     */
    private Type dataType() {
        // The chain is built top-down so that each step translates the variable of the class
        // above. Example: with class A<X> extends XMBaseObserver<X> and class B extends A<Foo>,
        // the chain is [A, B]. The loop maps T to X at A, then X to Foo at B, and returns Foo.
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = getClass(); c != XMBaseObserver.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Type type = XMBaseObserver.class.getTypeParameters()[0];
        for (Class<?> c : chain) {
            Type superType = c.getGenericSuperclass();
            // Stops at a raw superclass, or once a concrete type has already been found.
            if (!(type instanceof TypeVariable) || !(superType instanceof ParameterizedType)) {
                break;
            }
            TypeVariable[] params = c.getSuperclass().getTypeParameters();
            type = ((ParameterizedType) superType).getActualTypeArguments()[Arrays.asList(params).indexOf(type)];
        }
        // Only a class or a parameterized type can drive Gson here. A variable left unresolved, as
        // in an instance of a generic subclass with no subclass of its own, gives null and the
        // untyped path.
        return type instanceof Class || type instanceof ParameterizedType ? type : null;
    }
}
