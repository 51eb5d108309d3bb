/*
 * Login screen offering phone-plus-SMS-code login and WeChat login. Text watchers track the input
 * lengths to enable the buttons, and a Handler-driven countdown throttles code requests. Clicks
 * hand requests to LoginManager together with loginCallback. loginCallback hides the loading
 * dialog, saves the user info on success, forwards every outcome to LoginManager's registered
 * callback if one exists, and closes the screen on success or cancel. Analytics events are sent
 * for the page view, clicks and successful logins.
 */
package com.mi.crazygame.usercenter.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.crazygame.base.BaseActivity;
import com.mi.xgame.R;
import com.mi.crazygame.usercenter.login.callback.LoginCallback;
import com.mi.crazygame.usercenter.login.core.LoginManager;
import com.mi.crazygame.usercenter.login.core.LoginResult;
import com.mi.crazygame.usercenter.login.core.LoginType;
import com.mi.crazygame.usercenter.util.LoginUtils;
import com.lanmera.webview.XgameWebViewActivity;
import com.xiaomi.d.network.NetUtil;
import com.xiaomi.d.toast.ToastUtil;
import com.xiaomi.statistic.event.DiyEvent;
import com.xiaomi.statistic.event.PageViewEvent;
import com.xiaomi.statistic.event.StockEvent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "LoginActivity";

    protected final int mode = 1;

    /**
     * 获取验证码的间隔时间
     */
    private static final int CODE_SECOND = 60;

    /**
     * Remaining seconds; a value equal to CODE_SECOND means no countdown is running, which
     * phoneWatcher checks before enabling the get-code button.
     */
    private int countdown;

    EditText phoneInput;
    EditText verificationInput;
    TextView getCodeButton;
    Button loginButton;
    TextView privacyText;
    ImageView wechatIcon;

    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_login );

        trackPageView();

        setupViews();
    }

    @Override
    protected void onDestroy()
    {
        // Removes pending tick messages so the handler no longer updates views after the activity
        // is destroyed.
        timerHandler.removeCallbacksAndMessages( null );
        super.onDestroy();
    }

    @Override
    protected void setupViews()
    {
        phoneInput = ( EditText ) findViewById( R.id.input_phone );
        verificationInput = ( EditText ) findViewById(
                R.id.input_verification );

        getCodeButton = ( TextView ) findViewById( R.id.get_verification );
        loginButton = findViewById( R.id.login );
        privacyText = findViewById( R.id.privacy );

        wechatIcon = findViewById( R.id.iv_login_vx );

        phoneInput.addTextChangedListener( phoneWatcher );
        verificationInput.addTextChangedListener( codeWatcher );

        getCodeButton.setOnClickListener( this );
        loginButton.setOnClickListener( this );
        privacyText.setOnClickListener( this );
        findViewById( R.id.iv_login_vx )
                .setOnClickListener( this );

        loadingHelper = new LoadingHelper( this );

        this.countdown = CODE_SECOND;

        ( ( PhoneNumberEditText ) phoneInput )
                .setHandlerClick( new PhoneNumberEditText.TouchHandler()
                {
                    @Override
                    protected void onTouch()
                    {
                        trackClick( "手机号输入框" );
                    }
                } );
    }

    private void trackClick( String content )
    {
        StockEvent.Builder builder = new StockEvent.Builder();
        builder.setPage( "登录页" );
        builder.setStockId( null );
        builder.setType( "CLICK" );
        builder.setStockName( content );
        builder.setSection( "登录页" );
        builder.setStockType( "btn" );
        builder.build().sendAsync( this );
    }

    private void trackPageView()
    {
        PageViewEvent event = new PageViewEvent.Builder()
                .setUrlTitle( "登录页" ).build();
        event.sendAsync( this );
    }

    /**
     * Each message 1 lowers countdown, updates the label and schedules itself again one second
     * later; at zero it re-enables the button and resets countdown. Example: starting from 60, the
     * first tick shows 59, and 60 ticks later the button is enabled again.
     */
    private Handler timerHandler = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message message )
        {
            if ( message.what == 1 )
            {
                if ( countdown > 0 )
                {
                    // Pre-decrement, so the label shows the seconds left after this tick.
                    getCodeButton.setText( ( --countdown )
                            + LoginActivity.this.getString(
                            R.string.can_send_again_text ) );

                    Message message1 = Message.obtain();
                    message1.what = 1;
                    timerHandler.sendMessageDelayed( message1, 1000 );
                } else
                {
                    getCodeButton.setEnabled( true );
                    getCodeButton.setText( LoginActivity.this
                            .getString( R.string.send_again_text ) );

                    // 回复60
                    countdown = CODE_SECOND;
                }
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    } );

    private TextWatcher phoneWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged( CharSequence charSequence,
                int i, int i1, int i2 )
        {
        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i,
                int i1, int i2 )
        {
            phoneLength = charSequence.length();

            updateLoginButton();

            // The get-code button needs exactly 11 characters and no running countdown; editing
            // the number during a countdown keeps it disabled until the timer ends.
            if ( phoneLength == 11 && countdown == CODE_SECOND )
            {
                getCodeButton.setEnabled( true );
            } else
            {
                getCodeButton.setEnabled( false );
            }
        }

        @Override
        public void afterTextChanged( Editable editable )
        {

        }
    };

    private TextWatcher codeWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged( CharSequence charSequence,
                int i, int i1, int i2 )
        {
        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i,
                int i1, int i2 )
        {
            codeLength = charSequence.length();

            updateLoginButton();
        }

        @Override
        public void afterTextChanged( Editable editable )
        {

        }
    };

    /**
     * Cached lengths of the two inputs, kept current by the watchers so updateLoginButton can
     * check both without reading the views.
     */
    private int phoneLength;
    private int codeLength;

    private void updateLoginButton()
    {
        // Login is enabled only with an 11-character phone number and a 6-character code; the
        // watchers call this on every edit.
        if ( phoneLength == 11 && codeLength == 6 )
        {
            loginButton.setEnabled( true );
        } else
        {
            loginButton.setEnabled( false );
        }
    }

    @Override
    public void onClick( View view )
    {
        int viewId = view.getId();
        if ( viewId == R.id.get_verification )
        {
            sendVerificationCode();
            trackClick( "获取验证码" );
        } else if ( viewId == R.id.login )
        {
            loginWithPhone();
            trackClick( "手机号登录" );
        } else if ( viewId == R.id.iv_login_vx )
        {
            startWeChatLogin();
            trackClick( "微信登录" );
        } else if ( viewId == R.id.privacy )
        {
            // Opens the user agreement page in the in-app web view with a localized title.
            XgameWebViewActivity.launch( this,
                    "https://cms.example/act/cms/agreement/#id=ed89f7bd-7a98-4bd1-85a8-b1678051b89f",
                    getString( R.string.user_agreement ) );
        }
    }

    private LoginCallback loginCallback = new LoginCallback()
    {
        @Override
        public void onSuccess( LoginResult loginResult )
        {
            loadingHelper.hide();
            ToastUtil.showToast( LoginActivity.this
                    .getString( R.string.login_success ) );

            // The server's JSON is saved before the registered callback runs, so the user info is
            // stored by the time that callback is notified.
            LoginManager.getInstance()
                    .saveUserInfo( loginResult.getOtherData(), true );
            if ( LoginManager.getInstance().getCallback() != null )
            {
                LoginManager.getInstance().getCallback()
                        .onSuccess( loginResult );
            }

            trackLoginSuccess( loginResult );

            LoginActivity.this.finish();
        }

        @Override
        public void onFailure( LoginResult loginResult )
        {
            loadingHelper.hide();
            // Failure leaves the screen open so the user can try again.
            ToastUtil.showToast( loginResult.getErrMsg() );

            if ( LoginManager.getInstance().getCallback() != null )
            {
                LoginManager.getInstance().getCallback()
                        .onFailure( loginResult );
            }
        }

        @Override
        public void onCancel( LoginResult loginResult )
        {
            loadingHelper.hide();

            if ( LoginManager.getInstance().getCallback() != null )
            {
                LoginManager.getInstance().getCallback().onCancel( loginResult );
            }

            // Cancel closes the screen just as success does.
            LoginActivity.this.finish();
        }
    };

    /**
     * 发送验证码
     */
    private void sendVerificationCode()
    {
        if ( !checkNetwork() )
        {
            return;
        }

        // Trimmed before validation; when LoginUtils.showToast returns true the request stops
        // here.
        String phone = phoneInput.getText().toString().trim();
        String errorMsg = LoginUtils.getPhoneError( this, phone );
        if ( LoginUtils.showToast( this, errorMsg ) )
        {
            return;
        }

        // The countdown restarts right away, before the request completes, so the button stays
        // locked for the full period even if sending fails.
        countdown = CODE_SECOND;
        timerHandler.sendMessage( timerHandler.obtainMessage( 1 ) );
        // Clears any old code and moves focus to the code field, ready for the new SMS.
        verificationInput.setText( "" );
        verificationInput.requestFocus();

        getCodeButton.setEnabled( false );

        HashMap< String, String > params = new HashMap<>( 1 );
        params.put( "phone", phone );
        LoginManager.getInstance().sendPhoneCode( params );
    }

    private void startWeChatLogin()
    {
        if ( !checkNetwork() )
        {
            return;
        }

        String loadingKey = getString( R.string.starting_text )
                + getString( R.string.wechat );
        loadingHelper.show( loadingKey );
        // The result arrives later through loginCallback once WeChat replies; the loading dialog
        // stays up until then.
        LoginManager.getInstance().login( LoginType.WX, loginCallback );
    }

    private void loginWithPhone()
    {
        if ( !checkNetwork() )
        {
            return;
        }

        String loadingKey = getString( R.string.signing );
        loadingHelper.show( loadingKey );

        HashMap< String, String > params = new HashMap<>( 2 );
        // Unlike sendVerificationCode, the phone text is sent here without trimming.
        params.put( "phone", phoneInput.getText().toString() );
        params.put( "verification",
                verificationInput.getText().toString() );
        LoginManager.getInstance().phoneLogin( params, loginCallback );
    }

    private void trackLoginSuccess( LoginResult loginResult )
    {
        DiyEvent.Builder builder = new DiyEvent.Builder();
        builder.setActionPath( "启动页" );
        builder.setActionType( "登录事件" );
        builder.setActionName( "接受帐号登录成功" );
        // Any login type other than WeChat is recorded as phone login.
        builder.setActionValue( loginResult
                .getLoginType().code == LoginType.WX.code ? "微信" : "手机号" );
        builder.build().sendAsync( this );
    }

    private boolean checkNetwork()
    {
        if ( NetUtil.isNetworkAvailable( this ) )
        {
            return true;
        } else
        {
            ToastUtil.showToast( R.string.chat_hint_no_network );
            return false;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        if ( LoginManager.getInstance().getCallback() != null )
        {
            // The registered callback is told of the cancel with a null result, so it must accept
            // null.
            LoginManager.getInstance().getCallback().onCancel( null );
        }
    }
}
