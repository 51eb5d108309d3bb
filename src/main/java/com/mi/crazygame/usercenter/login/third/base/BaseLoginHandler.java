/*
 * Base for each login method's handler, which reports its outcome by calling its own LoginCallback
 * methods. Those forward to the caller's callback, held only through a WeakReference, and then run
 * the onLoginFinished hook whether or not a callback was reached. Each handler gets a fresh
 * AuthInfo and LoginResult to fill. Subclasses override prepare, onActivityResult and
 * onLoginFinished, which do nothing here.
 */
package com.mi.crazygame.usercenter.login.third.base;

import android.content.Context;
import android.content.Intent;

import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginResult;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.mi.crazygame.usercenter.login.third.AuthInfo;
import com.xiaomi.d.log.Logger;

import java.lang.ref.WeakReference;

/**
 * 第三方登陆基类抽象
 */
public abstract class BaseLoginHandler implements LoginCallback {
    /**
     * Weakly held, so the caller must keep its own strong reference to the callback; once it is
     * collected, results are dropped without notice.
     */
    protected WeakReference<LoginCallback> callbackRef;
    protected Context context;
    protected LoginType loginType;
    protected LoginResult loginResult;
    protected AuthInfo authInfo;

    public BaseLoginHandler(LoginType loginType, LoginCallback loginCallback) {
        this.loginType = loginType;
        this.callbackRef = new WeakReference<>(loginCallback);
        this.authInfo = new AuthInfo();
        this.loginResult = new LoginResult(loginType);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        if (isCallbackAlive()) {
            callbackRef.get().onSuccess(loginResult);
            Logger.e("base_login","登录成功回调");
        }
        onLoginFinished();
    }

    @Override
    public void onFailure(LoginResult loginResult) {
        if (isCallbackAlive()) {
            callbackRef.get().onFailure(loginResult);
            Logger.e("base_login","登录失败回调");
        }
        onLoginFinished();
    }

    @Override
    public void onCancel(LoginResult loginResult) {
        if (isCallbackAlive()) {
            callbackRef.get().onCancel(loginResult);
            Logger.e("base_login","取消回调回调");
        }
        onLoginFinished();
    }

    protected boolean isCallbackAlive() {
        // False when a null callback was passed to the constructor, since the reference then
        // returns null.
        return callbackRef != null && callbackRef.get() != null;
    }

    /**
     * 交给实现类去覆盖
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 登录完成在结束时候做的事情
     */
    protected void onLoginFinished() {

    }

    /**
     * 登录之前的一些准备工作，如果需要在这个方法中处理
     */
    public void prepare(Context context) {

    }
}
