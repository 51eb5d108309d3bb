package com.xiaomi.passport.ui.internal;

import android.support.v4.app.Fragment;

/**
 * Builds the fragments that AccountBaseFragment moves to.
 */
public final class FragmentFactory {
    public final Fragment getSnsErrorHandlerFragment(SnsBindException e) {
        return SnsBindFragment.Companion.newInstance(e);
    }

    public final Fragment loadWebLoginFragment(String url) {
        return WebLoginFragment.Companion.newInstance(url);
    }
}
