package com.mi.crazygame.usercenter.login.core;

import android.text.TextUtils;

/**
 * A single shared instance, the one LoginManager.init returns.
 */
public class LoginParams {

  private String appId;

  private String appKey;

  private String userId;

  private String apiToken;

  private String gameToken;

  public static LoginParams getInstance() {
    return InstanceHolder.INSTANCE;
  }


  public String getAppId() {
    return appId;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getUserId() {
    return userId;
  }

  public String getApiToken() {
    return apiToken;
  }

  public String getGameToken() {
    return gameToken;
  }

  public LoginParams setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  /**
   * Both tokens must be non-empty; otherwise the previous pair is kept, so the pair is never
   * half-updated.
   */
  public LoginParams setTokens(String apiToken, String gameToken) {
    if (!TextUtils.isEmpty(apiToken) && !TextUtils.isEmpty(gameToken)) {
      this.apiToken = apiToken;
      this.gameToken = gameToken;
    }
    return this;
  }

  /**
   * Same rule: appId and appKey change only together.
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
