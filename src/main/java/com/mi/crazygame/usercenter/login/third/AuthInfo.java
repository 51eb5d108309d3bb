/*
 * Holds the credentials a handler obtains, such as the service token and user id, and writes a
 * subset of them as JSON.
 */
package com.mi.crazygame.usercenter.login.third;

import java.io.Serializable;

/**
 * 认证信息类
 */
public class AuthInfo implements Serializable {
    private String token;
    /**
     * Written out under the key cUserId by toJson.
     */
    private String openid;
    private String slh;
    private String sph;
    private String refreshToken;

    public AuthInfo() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setSlh(String slh) {
        this.slh = slh;
    }

    public void setSph(String sph) {
        this.sph = sph;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


    @Override
    public String toString() {
        return "AuthInfo{" +
                "token='" + token + '\'' +
                ", openid='" + openid + '\'' +
                ", slh='" + slh + '\'' +
                ", sph='" + sph + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }

    /**
     * Builds the JSON by string concatenation: refreshToken is left out, and a null field appears
     * as quoted text, e.g. a null token gives "token":"null".
     */
    public String toJson(){
        return  "{\"token\":\""+token+"\",\"cUserId\":\""+openid+"\",\"slh\":\""+slh+"\",\"sph\":\""+sph+"\"}";
    }
}
