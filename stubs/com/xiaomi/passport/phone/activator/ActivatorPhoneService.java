// Stand-in for the sign-in SDK's ActivatorPhoneService (com.xiaomi.passport.phone.activator), which no
// registry serves. The device's own number (TelephonyManager's line 1) is vouched for by a token kept
// in the preferences "passport_activator" until it is invalidated.
package com.xiaomi.passport.phone.activator;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.exception.ActivatorTokenExpiredException;
import com.xiaomi.passport.storage.AccountStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ActivatorPhoneService {
    private final Context context;

    public interface Listener {
        void onNoActivatorPhone();

        void onSingleActivatorPhone(ActivatorPhoneInfo phoneInfo);

        void onDualActivatorPhone(ActivatorPhoneInfo firstPhoneInfo, ActivatorPhoneInfo secondPhoneInfo);
    }

    public ActivatorPhoneService(Context context) {
        this.context = context;
    }

    private static SharedPreferences tokens() {
        return AccountStore.prefs("passport_activator");
    }

    public Future<List<ActivatorPhoneInfo>> queryActivatorPhones(Listener listener, boolean needHintView) {
        List<ActivatorPhoneInfo> phones = new ArrayList<>();
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            // no permission to read the number: no activator phone
        }
        if (!TextUtils.isEmpty(number)) {
            String token = tokens().getString(number, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                tokens().edit().putString(number, token).apply();
            }
            phones.add(new ActivatorPhoneInfo(number, token));
            listener.onSingleActivatorPhone(phones.get(0));
        } else {
            listener.onNoActivatorPhone();
        }
        FutureTask<List<ActivatorPhoneInfo>> result = new FutureTask<>(() -> phones);
        result.run();
        return result;
    }

    public void showErrorTip(int errorMessageRes) {
        Toast.makeText(context, errorMessageRes, Toast.LENGTH_SHORT).show();
    }

    public void invalidateActivatorToken(String token) {
        for (Map.Entry<String, ?> e : tokens().getAll().entrySet()) {
            if (e.getValue().equals(token)) {
                tokens().edit().remove(e.getKey()).apply();
            }
        }
    }

    /** The number the info vouches for, while its token is still valid. */
    public static String phoneOf(ActivatorPhoneInfo info) throws ActivatorTokenExpiredException {
        if (info == null || info.activatorToken == null || !info.activatorToken.equals(tokens().getString(info.phone, null))) {
            throw new ActivatorTokenExpiredException("activator token expired");
        }
        return info.phone;
    }
}
