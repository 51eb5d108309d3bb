/*
 * Acts as the single entry point of the login module and keeps the Application, package name and
 * most recent login handler. init must run first; until it has, login, onLoginSuccess and logout
 * throw UnsupportedOperationException. login builds a handler through LoginHelper and keeps it so
 * onActivityResult can reach it, while the phone, SMS and MI shortcuts build short-lived handlers.
 * onLoginSuccess parses server JSON into UserManager and then broadcasts, and logout broadcasts
 * and then clears the stored user.
 */
package com.mi.crazygame.usercenter.login.core;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.third.base.BaseLoginHandler;
import com.mi.crazygame.usercenter.login.third.phone.PhoneLogin;
import com.mi.crazygame.usercenter.user.UserInfo;
import com.mi.crazygame.usercenter.user.UserManager;
import com.lanmera.util.AndroidResUtils;
import com.xiaomi.d.log.Logger;
import com.xiaomi.statistic.StatisticManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

  private String packageName;

  /**
   * Set once by init; later init calls return early and keep the first Application.
   */
  private boolean initialized;

  private Application application;
  /**
   * Replaced on each login call, and only this handler receives onActivityResult.
   */
  private BaseLoginHandler handler;


  private LoginManager() {

  }

  public static LoginManager getInstance() {
    return InstanceHolder.INSTANCE;
  }


  /**
   * 拿到Parameters ，设置参数
   */
  public LoginParams init(Application application) {
    if (initialized) {
      return LoginParams.getInstance();
    }
    this.application = application;
    this.packageName = application.getPackageName();
    AndroidResUtils.init(application);
    initialized = true;
    return LoginParams.getInstance();
  }

  public void login(LoginType loginType, LoginCallback loginCallback) throws UnsupportedOperationException {
    // 如果没有初始化调用此方法 直接抛出异常
    if (!initialized) {
      throw new UnsupportedOperationException("请先调用 initLogin方法进行初始化.");
    }
    // Creating the handler and then calling setContext starts the flow; for the MI type,
    // setContext looks up the system account at once.
    handler = LoginHelper.createHandler(loginType, loginCallback);
    handler.setContext(application);
  }


  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (handler != null) {
      handler.onActivityResult(requestCode, resultCode, data);
    }
  }


  public void sendPhoneCode(HashMap<String, String> params) {
    // These handlers are not stored in handler, so activity results never reach them; with a null
    // callback the base class's isCallbackAlive is false.
    PhoneLogin phoneLogin = (PhoneLogin) LoginHelper.createHandler(LoginType.PHONE, null);
    phoneLogin.requestSmsCode(application, params);
  }

  public void phoneLogin(HashMap<String, String> params, LoginCallback loginCallback) {
    PhoneLogin phoneLogin = (PhoneLogin) LoginHelper.createHandler(LoginType.PHONE, loginCallback);
    phoneLogin.loginWithPhone(application, params);
  }


  /**
   * Stored by startLoginActivity and read back through getCallback; it is separate from the
   * callback given to login.
   */
  private LoginCallback callback;

  public void startLoginActivity(LoginCallback callback) {
    this.callback = callback;
    // The activity is found by an implicit action built from the package name, e.g.
    // com.example.app.usercenter.login; FLAG_ACTIVITY_NEW_TASK is needed because an Application
    // context, not an Activity, starts it.
    Intent intent = new Intent(packageName + ".usercenter.login");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    application.startActivity(intent);
  }


  public void miLogin(LoginCallback loginCallback) {
    BaseLoginHandler baseLoginHandler = LoginHelper.createHandler(LoginType.MI, loginCallback);
    // On an MI handler, prepare fetches and then refreshes the service token; this handler gets no
    // setContext call and is not stored.
    baseLoginHandler.prepare(application);
  }

  public void onLoginSuccess(String json, boolean save) throws UnsupportedOperationException {
    if (!initialized) {
      throw new UnsupportedOperationException("请先调用 initLogin方法进行初始化.");
    }
    // Saving comes first because sendLoginBroadcast reads the user id from UserManager.
    saveUserInfo(json, save);
    LoginHelper.sendLoginBroadcast(application, false);
    Logger.e("login", "loginSuccess");
  }

  public void logout() throws UnsupportedOperationException {
    if (!initialized) {
      throw new UnsupportedOperationException("请先调用 initLogin方法进行初始化.");
    }
    // The broadcast is sent before the stored user info is cleared, so it can still carry the user
    // id.
    LoginHelper.sendLoginBroadcast(application, true);
    UserManager.getInstance().saveUserInfo(this.application, null);
  }


  public LoginCallback getCallback() {
    return callback;
  }

  /**
   * Blank JSON is ignored and parse errors, such as a missing userInfo object, are only printed.
   * Otherwise in-memory login state is always set; it is persisted only when save is true.
   */
  public void saveUserInfo(String userInfoJson, boolean save) {
    if (!TextUtils.isEmpty(userInfoJson)) {
      JSONObject object = null;
      try {
        object = new JSONObject(userInfoJson);
        UserInfo info = new UserInfo();
        JSONObject userJsonObject = object.getJSONObject("userInfo");
        String userId = userJsonObject.optString("userid");
        // Only the part before the first dot is kept, so userid 12345.6 becomes 12345; the trimmed
        // id also goes to StatisticManager.
        if (userId.contains(".")) {
          String trueUserId = userId.substring(0, userId.indexOf("."));
          info.setUserId(trueUserId);
        } else {
          info.setUserId(userId);
        }
        StatisticManager.setUserId(info.getUserId());
        info.setNickName(userJsonObject.optString("nickname"));
        info.setHeadUrl(userJsonObject.optString("headimgurl"));
        // optString yields an empty string for a missing key rather than throwing, so a missing
        // token does not abort the save.
        String apiToken = object.optString("apiToken");
        String gameToken = object.optString("gameToken");
        UserManager.getInstance().setLoginInfo(info, apiToken, gameToken);
        if (save) {
          // The raw JSON, with the untrimmed userid, is what gets persisted.
          UserManager.getInstance().saveUserInfo(application, userInfoJson);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The holder defers creating the singleton until getInstance first runs, and JVM class
   * initialization makes that creation happen once.
   */
  private static class InstanceHolder {
    static final LoginManager INSTANCE = new LoginManager();
  }

}
