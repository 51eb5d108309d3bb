/*
 * A screen with its own back history: canGoBack reports whether goBack can step back.
 */
package com.xiaomi.passport.ui.internal;

public interface BackNavigable {
    void goBack();
    boolean canGoBack();
}
