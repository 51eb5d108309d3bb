/*
 * Holds app-wide login configuration in one shared instance: app id and key, plus server paths for
 * WX login, phone login and SMS codes. Setters return the instance so calls can be chained after
 * LoginManager.init.
 */
package com.mi.crazygame.usercenter.login.core;

import android.text.TextUtils;

public class LoginParams {

  private String appId;

  private String appKey;

  private String wxLoginPath;

  private String phoneLoginPath;

  private String smsCodePath;

  public static LoginParams getInstance() {
    return InstanceHolder.INSTANCE;
  }


  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getWxLoginPath() {
    return wxLoginPath;
  }

  public String getPhoneLoginPath() {
    return phoneLoginPath;
  }

  public String getSmsCodePath() {
    return smsCodePath;
  }

  /**
   * Unlike the paired setters, this one stores any value, including null or empty.
   */
  public LoginParams setWxLoginPath(String wxLoginPath) {
    this.wxLoginPath = wxLoginPath;
    return this;
  }

  /**
   * Both paths must be non-empty; otherwise the previous pair is kept, so the pair is never
   * half-updated.
   */
  public LoginParams setPhonePaths(String phoneLoginPath, String smsCodePath) {
    if (!TextUtils.isEmpty(phoneLoginPath) && !TextUtils.isEmpty(smsCodePath)) {
      this.phoneLoginPath = phoneLoginPath;
      this.smsCodePath = smsCodePath;
    }
    return this;
  }

  /**
   * Same all-or-nothing rule as setPhonePaths: an empty id or key leaves both stored values
   * unchanged.
   */
  public LoginParams setAppCredentials(String appId, String appKey) {
    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
      this.appId = appId;
      this.appKey = appKey;
    }
    return this;
  }


  private static class InstanceHolder {
    static final LoginParams INSTANCE = new LoginParams();
  }

}
