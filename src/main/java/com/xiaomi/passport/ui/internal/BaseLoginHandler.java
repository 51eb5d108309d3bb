/*
 * Common login pipeline for named handlers. login asks the subclass's performLogin for an
 * asynchronous account, then maps the result first through a step that stores it and then through
 * SnsBindCheck. The save step stores only accounts with a non-empty pass token; an account without
 * one is passed on but not stored. Because saving is mapped before the bind check, the account is
 * saved before the bind check runs, so it can already be stored when login fails with
 * SnsBindException.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.storage.AccountStore;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class BaseLoginHandler {
    private final String name;

    public BaseLoginHandler(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
    }

    private final void saveAccountInfo(Context context, AccountInfo account) {
        // A null account gives a null token, and TextUtils.isEmpty(null) is true, so nothing is
        // saved.
        String passToken = account != null ? account.passToken : null;
        if (!TextUtils.isEmpty(passToken)) {
            AccountStore.saveAccount(context, account);
        }
    }

    public String getName() {
        return this.name;
    }

    protected abstract AsyncRequest<AccountInfo> performLogin(Credential credential);

    public AsyncRequest<AccountInfo> login(Context context, Credential credential) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(credential, "credential");
        // Stores the logged-in account and passes it on unchanged.
        final class SaveAccountStep extends Lambda<AccountInfo> implements Function1<AccountInfo, AccountInfo> {
            SaveAccountStep() {
                super(1);
            }

            @Override
            public final AccountInfo invoke(AccountInfo it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                saveAccountInfo(context, it);
                return it;
            }
        }
        // Each map step receives the previous step's value, so SnsBindCheck sees the account after
        // it has been stored.
        return performLogin(credential).map(new SaveAccountStep()).map(SnsBindCheck.INSTANCE);
    }
}
