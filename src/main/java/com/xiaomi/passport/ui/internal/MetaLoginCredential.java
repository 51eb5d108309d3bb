/*
 * Normal-account credential for the meta-login path; AccountLoginHandler sends it to the
 * repository's loginWithMetaLogin. It carries a step-one token, the MetaLoginData, a step-two code
 * and a flag saying whether this is the second step. None of them may be null, though the strings
 * may be empty.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

import kotlin.jvm.internal.Intrinsics;

public final class MetaLoginCredential extends UserCredential {
    private final MetaLoginData metaLoginData;
    private final boolean secondStep;
    private final String step1Token;
    private final String step2Code;

    public final String getStep1Token() {
        return this.step1Token;
    }

    public final MetaLoginData getMetaLoginData() {
        return this.metaLoginData;
    }

    public final String getStep2Code() {
        return this.step2Code;
    }

    public final boolean isSecondStep() {
        return this.secondStep;
    }

    public MetaLoginCredential(String id, String step1Token, MetaLoginData metaLoginData, String step2code, boolean secondStep, String sid) {
        // The super call runs before these checks, so a null sid is rejected in Credential's
        // constructor and a null id in UserCredential's, before the checks below are reached.
        super(id, sid);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(step1Token, "step1Token");
        Intrinsics.checkParameterIsNotNull(metaLoginData, "metaLoginData");
        Intrinsics.checkParameterIsNotNull(step2code, "step2code");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.step1Token = step1Token;
        this.metaLoginData = metaLoginData;
        this.step2Code = step2code;
        this.secondStep = secondStep;
    }
}
