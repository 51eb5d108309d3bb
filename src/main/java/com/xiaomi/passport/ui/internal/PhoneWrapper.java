/*
 * An immutable value passed from the phone screen to the presenters and the ticket screen. Callers
 * here set either phone or activateInfo and leave the other null. TicketSignInFragment stores all
 * three in its arguments and rebuilds a wrapper from them, reading the sid back for its presenter.
 */
package com.xiaomi.passport.ui.internal;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;

/**
 * A phone to sign in with: a typed number, or the device's own number vouched for by activator info.
 */
public final class PhoneWrapper {
    private final String phone;
    private final ActivatorPhoneInfo activateInfo;
    private final String sid;

    public PhoneWrapper(String phone, ActivatorPhoneInfo activateInfo, String sid) {
        this.phone = phone;
        this.activateInfo = activateInfo;
        this.sid = sid;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final ActivatorPhoneInfo getActivateInfo() {
        return this.activateInfo;
    }

    public final String getSid() {
        return this.sid;
    }
}
