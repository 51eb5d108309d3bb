/*
 * Performs account login through the system account manager and its service token. There are two
 * ways in: setContext, called by LoginManager.login, checks for a signed-in system account and
 * then fetches a token once, while prepare, called by LoginManager.miLogin, fetches a token and
 * then invalidates and fetches it again. Token waits run on a background executor, and each
 * outcome is posted to the main executor through ResultRunnable, which fills the shared
 * loginResult from authInfo.
 */
package com.mi.crazygame.usercenter.login.third.mi;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mi.crazygame.base.thread.ThreadPoolManager;
import com.mi.xgame.R;
import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.mi.crazygame.usercenter.login.third.base.BaseLoginHandler;
import com.lanmera.util.AndroidResUtils;
import com.xiaomi.d.log.Logger;
import com.xiaomi.passport.accountmanager.SystemAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AccountLoginHandler extends BaseLoginHandler {

    /**
     * Written on the background thread by each requestToken; during a refresh only the first
     * fetch's result is kept here.
     */
    private ServiceTokenResult tokenResult;

    private SystemAccountManager accountManager;

    private ServiceTokenFuture tokenFuture;


    public AccountLoginHandler(LoginType loginType, LoginCallback loginCallback) {
        super(loginType, loginCallback);
    }


    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // The manager is created once per handler; requestToken repeats this check because prepare
        // can run without setContext.
        if (accountManager == null) {
            accountManager = SystemAccountManager.get(context);
        }
        fetchSystemAccount(context);
    }

    @Override
    public void prepare(Context context) {
        requestToken(context, true);
    }

    /**
     * When isRefreshToken is true, a second fetch follows the first, and its result overwrites
     * authInfo; a failed second fetch is reported as a failure.
     */
    private void requestToken(final Context context, final boolean isRefreshToken) {
        if (accountManager == null) {
            accountManager = SystemAccountManager.get(context);
        }
        // This call only starts the request; the blocking wait happens off the main thread below.
        tokenFuture = accountManager.getServiceToken(context, "mi_xgame");
        ThreadPoolManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Waits at most 30 seconds. A null result is reported as a failure.
                tokenResult = tokenFuture.get(30L, TimeUnit.SECONDS);
                if (tokenResult == null) {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new ResultRunnable(false));
                    return;
                }
                // Any error code other than ERROR_NONE is a failure; on success the four token
                // fields are copied into authInfo before any refresh.
                if (ServiceTokenResult.ErrorCode.ERROR_NONE.equals(tokenResult.errorCode)) {
                    authInfo.setToken(tokenResult.serviceToken);
                    authInfo.setOpenid(tokenResult.cUserId);
                    authInfo.setSlh(tokenResult.slh);
                    authInfo.setSph(tokenResult.ph);
                    Logger.e("mi_login", "获取Token成功");
                    if (isRefreshToken) {
                        // The invalidation request is built from the same service id, the old
                        // token and its security value.
                        ServiceTokenResult newTokenResult = new ServiceTokenResult.Builder("mi_xgame")
                                .serviceToken(tokenResult.serviceToken)
                                .security(tokenResult.security)
                                .build();
                        // get blocks with no timeout until invalidation completes, so the second
                        // fetch starts only after that.
                        accountManager.invalidateServiceToken(context, newTokenResult).get();
                        // 再次获取新的
                        ServiceTokenResult result = accountManager.getServiceToken(context, "mi_xgame").get();
                        // A null or failed second result fails the whole login even though the
                        // first token was valid; authInfo then still holds the first token but is
                        // not reported.
                        if (result == null || !ServiceTokenResult.ErrorCode.ERROR_NONE.equals(result.errorCode)) {
                            ThreadPoolManager.getInstance().getMainExecutor().execute(new ResultRunnable(false));
                            return;
                        }
                        authInfo.setToken(result.serviceToken);
                        authInfo.setOpenid(result.cUserId);
                        authInfo.setSlh(result.slh);
                        authInfo.setSph(result.ph);
                        Logger.e("mi_login", "刷新Token成功");
                    }
                    // Reached after a plain fetch or a successful refresh; ResultRunnable then
                    // reads authInfo on the main thread.
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new ResultRunnable(true));
                } else {
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new ResultRunnable(false));
                }
            }
        });
    }

    private void fetchSystemAccount(final Context context) {
        // With a null handler, the account manager runs this callback on the main thread.
        accountManager.addAccount("com.xiaomi", "passportapi", null, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle result = future.getResult();
                    Intent loginIntent = result.getParcelable(AccountManager.KEY_INTENT);
                    // The failure needs both a login intent and a live callback; with no live
                    // callback the code falls through to requestToken.
                    if (loginIntent != null && isCallbackAlive()) {
                        loginResult.clear();
                        loginResult.setErrMsg(AndroidResUtils.getString(R.string.login_system_account));
                        // 系统不登陆小米账号
                        onFailure(loginResult);
                        Logger.e("mi_login", "系统没有登录小米帐号");
                        return;
                    }
                    // 系统已经登录了小米帐号
                    requestToken(context, false);
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    // Any of these exceptions from getResult is reported as a generic login
                    // failure.
                    loginResult.clear();
                    loginResult.setErrMsg(AndroidResUtils.getString(R.string.login_failure));
                    onFailure(loginResult);
                    Logger.e("mi_login", "发生异常: " + e.getMessage());
                }
            }
        }, null);
    }

    /**
     * Posted to the main executor so callback methods run on the main thread; it carries only the
     * success flag and reads the handler's shared authInfo.
     */
    private class ResultRunnable implements Runnable {
        private boolean success;

        private ResultRunnable(boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            loginResult.clear();
            // When no callback is alive nothing is reported, and onLoginFinished is not reached
            // either, because onSuccess and onFailure are skipped.
            if (isCallbackAlive()) {
                if (success) {
                    // The result holds a reference to authInfo itself, not a copy.
                    loginResult.setAuthInfo(authInfo);
                    onSuccess(loginResult);
                    Logger.e("mi_login", "登录成功");
                } else {
                    loginResult.setErrMsg(AndroidResUtils.getString(R.string.login_failure));
                    onFailure(loginResult);
                    Logger.e("mi_login", "登录失败: " + loginResult.getErrMsg());
                }
            }
        }
    }

}
