/*
 * Login type reported for a phone: SMS ticket or password.
 */
package com.xiaomi.passport.ui.internal;

public enum LoginType {
    SMS,
    PSW
}
