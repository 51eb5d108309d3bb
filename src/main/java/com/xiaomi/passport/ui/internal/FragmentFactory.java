/*
 * Wraps the Companion.newInstance factories of the login-flow fragments, so callers build them all
 * through one object. Each method only forwards its argument.
 */
package com.xiaomi.passport.ui.internal;

import android.support.v4.app.Fragment;

/**
 * Builds the fragments that AccountBaseFragment moves to.
 */
public final class FragmentFactory {
    public final Fragment getSnsBindFragment(SnsBindException e) {
        return SnsBindFragment.Companion.newInstance(e);
    }

    public final Fragment getWebLoginFragment(String url) {
        return WebLoginFragment.Companion.newInstance(url);
    }

    public final Fragment getPhoneLoginFragment(String sid) {
        return PhoneLoginFragment.Companion.newInstance(sid);
    }

    public final Fragment getTicketSignInFragment(PhoneWrapper phone) {
        return TicketSignInFragment.Companion.newInstance(phone);
    }
}
