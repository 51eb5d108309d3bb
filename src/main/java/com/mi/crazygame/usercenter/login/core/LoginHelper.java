/*
 * Holds the static helpers LoginManager uses: picking the handler class for a login type, and
 * announcing login or logout through an app-wide broadcast that carries the current user id when
 * one is known.
 */
package com.mi.crazygame.usercenter.login.core;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.third.base.BaseLoginHandler;
import com.mi.crazygame.usercenter.login.third.mi.AccountLoginHandler;
import com.mi.crazygame.usercenter.login.third.phone.PhoneLogin;
import com.mi.crazygame.usercenter.login.third.wx.WxLogin;
import com.mi.crazygame.usercenter.user.UserManager;

public class LoginHelper {
  /**
   * Maps each LoginType to a new handler; the casts in LoginManager.sendPhoneCode and phoneLogin
   * rely on PHONE returning a PhoneLogin.
   */
  static BaseLoginHandler createHandler(LoginType loginType, LoginCallback loginCallback) {
    switch (loginType) {
      case MI:
        return new AccountLoginHandler(loginType, loginCallback);
      case WX:
        return new WxLogin(loginType, loginCallback);
      case PHONE:
        return new PhoneLogin(loginType, loginCallback);
      default:
        // 默认小米账号登陆
        return new AccountLoginHandler(loginType, loginCallback);
    }
  }

  static void sendLoginBroadcast(Application application, boolean isLoginOut) {
    Intent intent;
    if (isLoginOut) {
      intent = new Intent("action.name.loginOut");
    } else {
      intent = new Intent("action.name.loginIn");
    }
    // The extra is added only when UserManager has user info with a non-empty id, so receivers
    // must allow it to be absent.
    if (UserManager.getInstance().getUserInfo() != null && !TextUtils.isEmpty(UserManager
        .getInstance().getUserInfo().getUserId())) {
      intent.putExtra("key_user_id", UserManager.getInstance().getUserInfo().getUserId());
    }
    application.sendBroadcast(intent);
  }
}
