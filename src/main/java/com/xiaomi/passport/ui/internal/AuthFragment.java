package com.xiaomi.passport.ui.internal;

/**
 * A login screen that a BaseAuthHandler finds and attaches its presenter to.
 */
public abstract class AuthFragment extends AccountBaseFragment {
}
