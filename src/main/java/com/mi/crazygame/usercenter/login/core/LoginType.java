/*
 * Lists the supported login methods, each with a fixed integer code.
 */
package com.mi.crazygame.usercenter.login.core;

/**
 * 登陆方式定义
 */
public enum LoginType {
    MI(2), // 小米帐号
    WX(3), // 微信登陆
    PHONE(6); // 手机号码登陆
    public int code;

    LoginType(int code) {
        this.code = code;
    }
}
