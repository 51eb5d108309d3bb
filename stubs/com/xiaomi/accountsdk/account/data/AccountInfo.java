// Stand-in for the sign-in SDK's AccountInfo (com.xiaomi.accountsdk.account.data), which no registry
// serves: a signed-in account with its pass token and the service token of one sid.
package com.xiaomi.accountsdk.account.data;

public class AccountInfo {
    public final String userId;
    public final String passToken;
    public final String serviceId;
    public final String serviceToken;
    public final String security;

    public AccountInfo(String userId, String passToken, String serviceId, String serviceToken, String security) {
        this.userId = userId;
        this.passToken = passToken;
        this.serviceId = serviceId;
        this.serviceToken = serviceToken;
        this.security = security;
    }
}
