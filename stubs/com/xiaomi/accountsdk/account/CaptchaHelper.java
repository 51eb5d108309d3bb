// Stand-in for the sign-in SDK's CaptchaHelper (com.xiaomi.accountsdk.account), which no registry
// serves: draws the code that the account awaiting this captcha (user data "captcha_ick") must type.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Pair;

import com.xiaomi.passport.storage.AccountStore;

import java.io.IOException;

public final class CaptchaHelper {
    private CaptchaHelper() {
    }

    public static Pair<Bitmap, String> fetchCaptcha(String captchaUrl) throws IOException {
        AccountStore.checkNetwork();
        String ick = Uri.parse(captchaUrl).getQueryParameter("ick");
        Account account = AccountStore.find("captcha_ick", ick);
        if (account == null) {
            throw new IOException("no captcha at " + captchaUrl);
        }
        Bitmap bitmap = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        new Canvas(bitmap).drawText(AccountStore.manager().getUserData(account, "captcha"), 10, 45, paint);
        return new Pair<>(bitmap, ick);
    }
}
