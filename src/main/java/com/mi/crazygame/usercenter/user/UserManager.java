/*
 * Process-wide singleton that keeps the logged-in user, token and session key in memory. The user
 * info string is stored separately through SpUtil, under file "user" and key "user_info". The two
 * are not linked: setLoginInfo does not save anything, and loadUserInfo does not fill userInfo.
 */
package com.mi.crazygame.usercenter.user;

import android.content.Context;

import com.xiaomi.d.network.SpUtil;

public class UserManager {

    private UserInfo userInfo;
    private String token;
    private String sessionKey;

    /**
     * Class initialisation of the holder creates the single instance on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setLoginInfo(UserInfo userInfo, String token, String sessionKey) {
        this.userInfo = userInfo;
        this.token = token;
        this.sessionKey = sessionKey;
    }

    public void saveUserInfo(Context context, String userInfo) {
        SpUtil.putString(context, "user", "user_info", userInfo);
    }

    public String loadUserInfo(Context context) {
        // Passes "" as the default, so a missing entry comes back as an empty string.
        return SpUtil.getString(context, "user", "user_info", "");
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        // Returns "" before setLoginInfo has run or after it was given a null user.
        return userInfo == null ? "" : userInfo.getUserId();
    }
}
