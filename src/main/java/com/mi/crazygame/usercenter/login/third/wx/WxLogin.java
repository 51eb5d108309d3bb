/*
 * Runs WeChat OAuth login in stages. setContext checks the app id and key, creates the WeChat API
 * and HTTP client once, confirms the WeChat app is installed and sends an authorization request.
 * WeChat's reply comes back through onActivityResult, which hands the intent to the handler field.
 * On approval, the code is exchanged for tokens on a background thread with OkHttp, the tokens are
 * stored in tokenInfo, and fetchUserInfo sends them to the app server's WeChat login path. Every
 * outcome ends in the base class's onSuccess, onFailure or onCancel with the shared loginResult.
 */
package com.mi.crazygame.usercenter.login.third.wx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mi.crazygame.base.thread.ThreadPoolManager;
import com.mi.xgame.R;
import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginParams;
import com.mi.crazygame.usercenter.login.core.LoginResult;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.mi.crazygame.usercenter.login.third.base.BaseLoginHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanmera.util.AndroidResUtils;
import com.xiaomi.d.log.Logger;
import com.xiaomi.xmnetworklib.XMHttpService;
import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLogin extends BaseLoginHandler
{
    /**
     * Created lazily in setContext and reused afterwards; onActivityResult and isWxInstalled
     * dereference it, so setContext must have got past the credential check first.
     */
    private IWXAPI api;

    private OkHttpClient httpClient;

    /**
     * Written by saveTokens on the background thread and read by fetchUserInfo right afterwards on
     * the same thread.
     */
    private TokenInfo tokenInfo = new TokenInfo();

    public WxLogin( LoginType loginType, LoginCallback callback )
    {
        super( loginType, callback );
    }

    @Override
    public void setContext( Context context )
    {
        super.setContext( context );

        // The id is needed to register the app and the key for the token exchange, so if either is
        // empty the login fails before any API object is created.
        if ( TextUtils.isEmpty( LoginParams.getInstance().getAppKey() )
                || TextUtils
                .isEmpty( LoginParams.getInstance().getAppId() ) )
        {
            // A new LoginResult is built here instead of using the shared field.
            LoginResult loginResult = new LoginResult( LoginType.WX );
            loginResult.setErrMsg( AndroidResUtils.getString(
                    R.string.we_chat_auth_login_failure ) );
            onFailure( loginResult );
            return;
        }

        // The null guards make repeated setContext calls reuse the same registered API object and
        // HTTP client.
        if ( this.api == null )
        {
            this.api = WXAPIFactory.createWXAPI( context,
                    LoginParams.getInstance().getAppId() );
            this.api.registerApp( LoginParams.getInstance().getAppId() );
        }

        if ( this.httpClient == null )
        {
            this.httpClient = new OkHttpClient();
        }

        // Checked only after the api exists, because isWxInstalled calls through it.
        if ( !isWxInstalled() )
        {
            LoginResult loginResult = new LoginResult( LoginType.WX );
            loginResult.setErrMsg( AndroidResUtils
                    .getString( R.string.no_install_we_chat ) );
            onFailure( loginResult );
            return;
        }

        // Asks WeChat for permission to read the user's profile; WeChat sends the state value back
        // with its response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xiangkan_wechat";
        api.sendReq( req );
    }

    /**
     * Receives WeChat's replies once onActivityResult passes the intent to handleIntent; incoming
     * requests from WeChat are ignored.
     */
    private IWXAPIEventHandler handler = new IWXAPIEventHandler()
    {
        @Override
        public void onReq( BaseReq baseReq )
        {

        }

        @Override
        public void onResp( BaseResp baseResp )
        {
            // Only authorization responses are handled; any other response is dropped without
            // touching the callback.
            if ( !( baseResp instanceof SendAuth.Resp )
                    || baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH )
            {
                return;
            }

            // 授权微信号回调接口返回
            SendAuth.Resp resp = ( SendAuth.Resp ) baseResp;
            switch ( resp.errCode )
            {
                case BaseResp.ErrCode.ERR_OK: // 用户同意授权
                {
                    // 通过第一步同意授权后得到的code
                    String code = resp.code;
                    // The one-time code is worth nothing by itself; it must be exchanged for an
                    // access token before the server can log the user in.
                    requestAccessToken( code );
                }
                break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消授权
                {
                    // A cancel is reported through onCancel with otherMsg set rather than errMsg,
                    // and LoginActivity closes on it without an error toast.
                    loginResult.clear();
                    loginResult.setOtherMsg( AndroidResUtils.getString(
                            R.string.login_cancel ) );
                    onCancel( loginResult );
                    Logger.e( "weChat_login", "取消登录" );
                }
                break;
                default:
                {
                    // Any other code becomes a generic failure for the user; the raw code and text
                    // go only to the log.
                    loginResult.clear();
                    loginResult.setErrMsg( AndroidResUtils.getString(
                            R.string.we_chat_auth_login_failure ) );
                    onFailure( loginResult );
                    Logger.e( "weChat_login", "登录失败: " + resp.errCode + " : "
                            + resp.errStr );
                }
                break;
            }

        }
    };

    /**
     * 通过授权码获取Acces Token
     * @param code 授权码
     */
    private void requestAccessToken( final String code )
    {
        // Runs on the background executor because OkHttp's execute() blocks until the response
        // arrives.
        ThreadPoolManager.getInstance().getBackgroundExecutor()
                .execute( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Request request = new Request.Builder().url(
                                buildTokenUrl( code ) ).build();
                        try
                        {
                            Response response = WxLogin.this.httpClient
                                    .newCall( request ).execute();
                            // An error reply lacking openid, access_token or refresh_token makes
                            // saveTokens throw JSONException, which the catch turns into a login
                            // failure.
                            JSONObject jsonObject = new JSONObject(
                                    response.body().string() );
                            saveTokens( jsonObject );
                            // Called from this background thread; its request goes through
                            // XMHttpService with the tokens just saved.
                            fetchUserInfo();
                            Logger.e( "weChat_login", "Token获取成功" );
                        } catch ( IOException | JSONException e )
                        {
                            loginResult.clear();
                            loginResult.setErrMsg( AndroidResUtils
                                    .getString( R.string.login_failure ) );
                            // The failure callback is posted to the main executor so the UI code
                            // in it runs on the main thread.
                            ThreadPoolManager.getInstance().getMainExecutor()
                                    .execute( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            onFailure( loginResult );
                                        }
                                    } );
                            Logger.e( "weChat_login",
                                    "发生异常: " + e.getMessage() );
                        }
                    }
                } );
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo()
    {
        Map< String, String > params = new HashMap<>( 2 );
        // Tells the server which login type this is, using LoginType.WX's numeric code as a
        // string.
        params.put( "type", "" + LoginType.WX.code );
        params.put( "access_token", tokenInfo.getAccessToken() );
        params.put( "openid", tokenInfo.getOpenId() );
        XMHttpService.getInstance( context ).requestGet(
                LoginParams.getInstance().getWxLoginPath(), params,
                new XMBaseObserver()
                {
                    @Override
                    public void onSuccess( Object data )
                    {
                        loginResult.clear();

                        //登录接口访问成功
                        String dataStr = new Gson()
                                .toJson( data );
                        loginResult.setOtherData( dataStr );
                        WxLogin.this.onSuccess( loginResult );
                        Logger.e( "weChat_login", "登录成功" );
                    }

                    @Override
                    public void onError(
                            ErrorConverter.NetworkException exception )
                    {
                        loginResult.clear();

                        loginResult.setErrMsg( AndroidResUtils
                                .getString( R.string.login_failure ) );
                        onFailure( loginResult );
                        Logger.e( "weChat_login", "错误信息: "
                                + exception.getErrorMessage()
                                + " 错误码:"
                                + exception.getCode() );
                    }
                } );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Request and result codes are ignored; the intent alone carries WeChat's reply.
        // WxLoginResultActivity routes it here through LoginManager.
        api.handleIntent( data, handler );
    }

    /**
     * 是否安装了微信App
     * @return boolean
     */
    private boolean isWxInstalled()
    {
        return api.isWXAppInstalled();
    }

    /**
     * 获取access_token的URL（微信）
     * @param code 授权时，微信回调给的
     * @return URL
     */
    private String buildTokenUrl( String code )
    {
        // Builds WeChat's OAuth token exchange URL from the app id, the app key as the secret
        // parameter, the code from the authorization reply and grant type authorization_code.
        return "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + LoginParams.getInstance().getAppId() + "&secret="
                + LoginParams.getInstance().getAppKey() + "&code=" + code
                + "&grant_type=authorization_code";
    }

    @Override
    public void onLoginFinished()
    {
        // Detaches the WeChat API only if setContext created one; the field keeps its reference.
        if ( this.api != null )
        {
            this.api.detach();
        }
    }

    /**
     * @param obj 微信的返回
     * @throws JSONException 解析异常
     */
    private void saveTokens( JSONObject obj ) throws JSONException
    {
        // Each getString throws JSONException on a missing key, so a reply missing any of the
        // three leaves tokenInfo partly updated and aborts the login.
        tokenInfo.setOpenId( obj.getString( "openid" ) );
        tokenInfo.setAccessToken( obj.getString( "access_token" ) );
        tokenInfo.setRefreshToken( obj.getString( "refresh_token" ) );
    }
}
