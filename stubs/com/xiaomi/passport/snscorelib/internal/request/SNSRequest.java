// Stand-in for the sign-in SDK's SNSRequest (com.xiaomi.passport.snscorelib.internal.request), which
// no registry serves. The SNS user that a code or access token stands for signs in the account of
// Android's AccountManager bound to it (user data "sns_<appId>"); an unbound one needs a bind.
package com.xiaomi.passport.snscorelib.internal.request;

import android.accounts.Account;
import android.net.Uri;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter;
import com.xiaomi.passport.storage.AccountStore;

import java.io.IOException;
import java.util.UUID;

public final class SNSRequest {
    private SNSRequest() {
    }

    public static class BindRequiredException extends Exception {
        private final SNSBindParameter snsBindParameter;

        public BindRequiredException(SNSBindParameter snsBindParameter) {
            this.snsBindParameter = snsBindParameter;
        }

        public SNSBindParameter getSnsBindParameter() {
            return snsBindParameter;
        }
    }

    public static AccountInfo snsLoginByCode(SNSLoginParameter params) throws IOException, BindRequiredException {
        return login(params.appId, params.code, params.sid);
    }

    public static AccountInfo snsLoginByAccessToken(SNSLoginParameter params) throws IOException, BindRequiredException {
        return login(params.appId, params.accessToken, params.sid);
    }

    private static AccountInfo login(String appId, String snsUser, String sid) throws IOException, BindRequiredException {
        AccountStore.checkNetwork();
        Account account = AccountStore.find("sns_" + appId, snsUser);
        if (account == null) {
            String token = UUID.randomUUID().toString();
            throw new BindRequiredException(new SNSBindParameter(token, snsUser,
                    Uri.parse("https://account.example/pass/sns/bind").buildUpon()
                            .appendQueryParameter("appid", appId).appendQueryParameter("sid", sid).build().toString()));
        }
        return AccountStore.issue(account, sid);
    }
}
