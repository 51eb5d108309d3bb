/*
 * Abstract layer between Credential and provider-tied credentials; it adds nothing except the same
 * non-null checks on provider and sid.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProviderCredential extends Credential {
    public ProviderCredential(String provider, String sid) {
        super(provider, sid);
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
    }
}
