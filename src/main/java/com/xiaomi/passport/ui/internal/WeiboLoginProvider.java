/*
 * SNS login task for Weibo that uses the OAuth authorization-code flow. login opens
 * SnsAuthActivity on the authorize page with this redirect URI and client id, and the matching
 * result's "code" extra is passed to createCredential.
 */
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.ui.R;

public class WeiboLoginProvider extends SnsLoginTask {

    @Override
    public int getLogoResId() {
        return R.drawable.sns_weibo_logo;
    }

    @Override
    protected void login(Activity activity) {
        Intent intent = new Intent(activity, SnsAuthActivity.class);
        intent.putExtra("url", "https://api.weibo.com/oauth2/authorize?response_type=code&redirect_uri=" + this.getRedirectUrl() + "&client_id=" + this.getAppId(activity));
        activity.startActivityForResult(intent, this.getRequestCode());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and results that are cancelled or failed, are ignored.
        if (requestCode == this.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                String code = data.getStringExtra("code");
                this.createCredential(activity, code);
            }
        }
    }

    @Override
    public String getAppId(Context context) {
        return "YOUR_WEIBO_APP_ID";
    }

    @Override
    public int getRequestCode() {
        // Must match the value used to start the activity, or the result is never matched.
        return 1101;
    }

    public String getRedirectUrl() {
        return "https://account.example/pass/sns/login/load";
    }

    public WeiboLoginProvider() {
        super(SnsProvider.Companion.getWeibo());
    }
}
