// Stand-in for the sign-in SDK's SNSBindParameter (com.xiaomi.passport.snscorelib.internal.entity),
// which no registry serves: what the bind page needs to bind an SNS identity to an account.
package com.xiaomi.passport.snscorelib.internal.entity;

public class SNSBindParameter {
    public final String snsTokenPh;
    public final String snsWeixinOpenId;
    public final String bindUrl;

    public SNSBindParameter(String snsTokenPh, String snsWeixinOpenId, String bindUrl) {
        this.snsTokenPh = snsTokenPh;
        this.snsWeixinOpenId = snsWeixinOpenId;
        this.bindUrl = bindUrl;
    }
}
