/*
 * Adds to BaseLoginHandler a repository for the subclasses' requests, plus two hooks: one creates
 * a fragment for a service id and the other attaches that fragment's controller.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAuthHandler extends BaseLoginHandler {
    /**
     * Each handler creates its own AuthRepositoryImpl when it is constructed.
     */
    private AuthRepository repository = new AuthRepositoryImpl();

    public abstract AuthFragment findFragment(String sid);

    public abstract void attachFragment(String sid, AuthFragment fragment);

    public BaseAuthHandler(String name) {
        super(name);
        Intrinsics.checkParameterIsNotNull(name, "name");
    }

    public final AuthRepository getRepository() {
        return this.repository;
    }
}
