/*
 * Plain mutable holder of three token strings with getters and setters. Nothing is validated, and
 * every field stays null until its setter is called.
 */
package com.mi.crazygame.usercenter.login.third.wx;

/**
 * The tokens WeChat's token exchange answers with, kept by WxLogin for the user info request.
 */
public class TokenInfo
{
    private String openId;
    private String accessToken;
    private String refreshToken;

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId( String openId )
    {
        this.openId = openId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken( String accessToken )
    {
        this.accessToken = accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken( String refreshToken )
    {
        this.refreshToken = refreshToken;
    }
}
