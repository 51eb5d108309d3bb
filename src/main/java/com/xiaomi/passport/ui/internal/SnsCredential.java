/*
 * Adds a non-null SNS app id to a credential built from a provider and a sid; the constructor
 * rejects a null provider, app id or sid.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class SnsCredential extends Credential {
    private final String appId;

    public SnsCredential(String provider, String appId, String sid) {
        super(provider, sid);
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.appId = appId;
    }

    public final String getAppId() {
        return this.appId;
    }
}
