package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAuthHandler extends BaseLoginHandler {
    /**
     * Each handler creates its own PassportLoginRepository when it is constructed.
     */
    private AuthRepository repository = ((AuthRepository) new PassportLoginRepository());

    public abstract AuthFragment findFragment(String str);

    public abstract void attachFragment(String provider, AuthFragment fragment);

    public BaseAuthHandler(String name) {
        super(name);
        Intrinsics.b(name, "name");
    }

    public final AuthRepository getRepository() {
        return this.repository;
    }
}
