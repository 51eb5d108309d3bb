/*
 * Carries the outcome of one login attempt from a handler to its LoginCallback: the login type
 * fixed at construction, plus auth info, an error message and two extra text fields. Handlers
 * reuse one instance and call clear before filling it for each report.
 */
package com.mi.crazygame.usercenter.login.core;

import com.mi.crazygame.usercenter.login.third.AuthInfo;

import java.io.Serializable;

public class LoginResult implements Serializable {

    private LoginType loginType;

    private AuthInfo authInfo;

    private String errMsg;

    /**
     * Has a setter but no getter; it shows up only in toString.
     */
    private String otherMsg;

    private String otherData;

    public LoginResult(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    /**
     * Resets every field except loginType, so a reused result never keeps auth info from a success
     * when it later reports a failure.
     */
    public void clear(){
        this.otherData=null;
        this.otherMsg=null;
        this.errMsg=null;
        this.authInfo=null;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "authInfo=" + authInfo +
                ", errMsg='" + errMsg + '\'' +
                ", otherMsg='" + otherMsg + '\'' +
                ", otherData=" + otherData +
                '}';
    }
}
