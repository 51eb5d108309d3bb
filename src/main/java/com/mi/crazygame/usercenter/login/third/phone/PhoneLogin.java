/*
 * Phone-number login handler. requestSmsCode asks the server to text a verification code and
 * reports the outcome only by toast. loginWithPhone sends the phone and code to the login path and
 * reports the result through the handler's callback. Both issue GET requests through the shared
 * XMHttpService, using paths read from the LoginParams singleton. The login path reuses the
 * inherited loginResult object and clears it before each outcome, so fields from an earlier
 * attempt never reach the callback.
 */
package com.mi.crazygame.usercenter.login.third.phone;

import android.content.Context;

import com.google.gson.Gson;
import com.mi.xgame.R;
import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginParams;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.mi.crazygame.usercenter.login.third.base.BaseLoginHandler;
import com.lanmera.util.AndroidResUtils;
import com.xiaomi.d.log.Logger;
import com.xiaomi.d.toast.ToastUtil;
import com.xiaomi.xmnetworklib.XMHttpService;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;

import java.util.HashMap;

public class PhoneLogin extends BaseLoginHandler
{
    /**
     * Only forwards the type and callback to the base handler; nothing is requested until one of
     * the two request methods is called.
     */
    public PhoneLogin( LoginType loginType,
            LoginCallback callback )
    {
        super( loginType, callback );
    }

    /**
     * Adds nothing to the base behaviour; unlike the WeChat handler, setting the context starts no
     * flow here.
     */
    @Override
    public void setContext( Context context )
    {
        super.setContext( context );

    }

    /**
     * 请求短信验证码
     */
    public void requestSmsCode( Context context,
            HashMap< String, String > params )
    {
        // The params map is passed through unchanged, so the caller must supply the fields the
        // endpoint expects; LoginActivity sends only "phone".
        XMHttpService.getInstance( context ).requestGet(
                LoginParams.getInstance().getSmsCodePath(), params,
                new XMBaseObserver()
                {
                    @Override
                    public void onSuccess( Object data )
                    {
                        ToastUtil.showToast(
                                R.string.toast_virification_code_sended_text );
                        Logger.e( "phone_login", "发送验证码成功" );
                    }

                    @Override
                    public void onError(
                            ErrorConverter.NetworkException e )
                    {
                        // A code of -1 carries a message meant to be shown as is; every other code
                        // falls back to a generic localized failure text.
                        if ( e.getCode() == -1 )
                        {
                            ToastUtil.showToast( e.getErrorMessage() );
                        } else
                        {
                            ToastUtil.showToast(
                                    R.string.send_verification_code_failure );
                        }

                        Logger.e( "phone_login", "发送验证码失败" );
                    }
                } );
    }

    /**
     * 手机登录
     */
    public void loginWithPhone( Context context,
            HashMap< String, String > params )
    {
        // The result is not returned; it reaches the callback given at construction through the
        // base class's onSuccess or onFailure.
        XMHttpService.getInstance( context ).requestGet(
                LoginParams.getInstance().getPhoneLoginPath(), params,
                new XMBaseObserver()
                {
                    @Override
                    public void onSuccess( Object data )
                    {
                        // Cleared first because loginResult is a field shared by every call on
                        // this handler.
                        loginResult.clear();

                        // 登录接口访问成功
                        String dataStr = new Gson().toJson( data );
                        // The response object is serialized back to JSON text, so the callback
                        // always gets a string whatever type the network layer produced;
                        // LoginActivity saves this string as the user info.
                        loginResult.setOtherData( dataStr );
                        // Qualified with PhoneLogin.this because the anonymous observer has its
                        // own onSuccess, which an unqualified call would resolve to.
                        PhoneLogin.this.onSuccess( loginResult );
                        Logger.e( "phone_login", "登录成功" );
                    }

                    @Override
                    public void onError(
                            ErrorConverter.NetworkException exception )
                    {
                        loginResult.clear();
                        // Same -1 rule as the code request: show the server's own message,
                        // otherwise a generic login failure text.
                        if ( exception.getCode() == -1 )
                        {
                            loginResult.setErrMsg(
                                    exception.getErrorMessage() );
                        } else
                        {
                            loginResult.setErrMsg( AndroidResUtils.getString(
                                    R.string.login_failure ) );
                        }

                        onFailure( loginResult );
                        Logger.e( "phone_login", "错误信息: "
                                + exception.getErrorMessage() + " 错误码:"
                                + exception.getCode() );
                    }
                } );
    }
}
