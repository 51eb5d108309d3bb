/*
 * Exposes login actions to page JavaScript through @JavascriptInterface methods and reports
 * outcomes back by calling page functions with JSON from JsResultBuilder. loginSSO starts
 * LoginManager's MI login, whose results reach notifyLoginResult through loginListener. toLogin
 * opens the login screen and reports to notifyUserInfo. setActivity must be called first, since
 * openPage and showToast use the Activity.
 */
package com.lanmera.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.crazygame.usercenter.login.core.LoginResult;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.lanmera.webview.JsBridge;
import com.lanmera.webview.XgameWebViewActivity;

public class LoginJsBridge extends JsBridge {

    /**
     * Null until setActivity runs; openPage passes it to the launch and showToast checks it before
     * use.
     */
    private Activity activity;

    public LoginJsBridge setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @JavascriptInterface
    public void openPage(String url, String params) {
        XgameWebViewActivity.launch(activity, url, params);
    }

    @JavascriptInterface
    public void loginSSO() {
        // The shared loginListener receives the outcome, so every SSO result is reported with
        // loginType 2.
        LoginManager.getInstance().login(LoginType.MI,loginListener);
    }

    @JavascriptInterface
    public void onH5LoginSuccess(String loginType, String userId) {
        // Only loginType "2" shows the toast; LoginManager is told about the success for every
        // type.
        if(!TextUtils.isEmpty(loginType) && loginType.equals("2")) {
            showToast("小米账号登录成功");
        }
        LoginManager.getInstance().onLoginSuccess(userId, false);
    }

    @JavascriptInterface
    public void onH5LoginOut() {
        LoginManager.getInstance().logout();
    }

    @JavascriptInterface
    public void toLogin() {
        // Always false here; a subclass can override isLoginBlocked to make toLogin do nothing.
        if (isLoginBlocked()) return;
        LoginManager.getInstance().startLoginActivity(new LoginCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                // The login type's numeric code and the user id from getOtherData go into a
                // success result with code 0.
                int code = result.getLoginType().code;
                String userId = result.getOtherData();
                callJsFunction("notifyUserInfo", JsResultBuilder.buildResultJson(0, code, userId));
            }

            @Override
            public void onFailure(LoginResult result) {

            }

            @Override
            public void onCancel(LoginResult result) {
                // Only a null cancel result is reported, as code 2 with loginType -1; a non-null
                // cancel and any failure send nothing to the page.
                if(result == null){
                    callJsFunction("notifyUserInfo", JsResultBuilder.buildResultJson(2, -1, null));
                }
            }
        });
    }

    @JavascriptInterface
    public void onTokenInvalid() {
        LoginManager.getInstance().miLogin(null);
    }

    protected boolean isLoginBlocked() {
        return false;
    }

    private LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onSuccess(LoginResult result) {
            // Success embeds the auth info JSON as raw data; failure and cancel send codes 1 and 2
            // with quoted text.
            callJsFunction("notifyLoginResult",
                    JsResultBuilder.buildResultJson(0, 2, result.getAuthInfo().toJson())
            );
        }

        @Override
        public void onFailure(LoginResult result) {
            callJsFunction("notifyLoginResult",
                    JsResultBuilder.buildResultJson(1, 2, result.getErrMsg())
            );
        }

        @Override
        public void onCancel(LoginResult result) {
            callJsFunction("notifyLoginResult", JsResultBuilder.buildResultJson(2, 2, "--"));
        }
    };

    private void showToast(String msg){
        // Skips the toast when no Activity is set or it is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

}
