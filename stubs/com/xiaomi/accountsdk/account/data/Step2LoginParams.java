// Stand-in for the sign-in SDK's Step2LoginParams (com.xiaomi.accountsdk.account.data), which no
// registry serves.
package com.xiaomi.accountsdk.account.data;

public class Step2LoginParams {
    public boolean secondStep;
    public MetaLoginData metaLoginData;
    public String step1Token, serviceId, userId, step2Code;

    public static class Builder {
        private final Step2LoginParams p = new Step2LoginParams();

        public Builder setSecondStep(boolean v) { p.secondStep = v; return this; }
        public Builder setMetaLoginData(MetaLoginData v) { p.metaLoginData = v; return this; }
        public Builder setStep1Token(String v) { p.step1Token = v; return this; }
        public Builder setServiceId(String v) { p.serviceId = v; return this; }
        public Builder setUserId(String v) { p.userId = v; return this; }
        public Builder setStep2Code(String v) { p.step2Code = v; return this; }
        public Step2LoginParams build() { return p; }
    }
}
