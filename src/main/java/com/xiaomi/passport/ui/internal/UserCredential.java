/*
 * Credential for a user id under the normal account type. The provider is always
 * AccountType.NORMAL's name, so subclasses choose only the id and the sid.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class UserCredential extends ProviderCredential {
    private final String userId;

    public UserCredential(String id, String sid) {
        super(AccountType.NORMAL.getName(), sid);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.userId = id;
    }

    public final String getUserId() {
        return this.userId;
    }
}
