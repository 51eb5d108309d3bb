// Stand-in for QQ's Tencent entry point (com.tencent.tauth), which no registry serves. login asks the
// QQ app's authorize screen for a result; onActivityResultData keeps the returned session (openid,
// access_token) in the preferences "tencent_session" and hands it to the listener as a JSON response;
// an answer without an access token is an error, none at all a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.storage.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.open.agent.AgentActivity");
        intent.putExtra("client_id", appId).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        String token = data.getStringExtra("access_token");
        if (token == null) {
            listener.onError(new UiError(-1, "no access token", null));
            return true;
        }
        AccountStore.prefs("tencent_session").edit()
                .putString("openid", data.getStringExtra("openid"))
                .putString("access_token", token).apply();
        try {
            listener.onComplete(new JSONObject().put("openid", data.getStringExtra("openid")).put("access_token", token));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }
}
