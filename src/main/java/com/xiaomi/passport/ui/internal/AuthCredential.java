/*
 * Login credential pairing a phone with its SMS ticket for the given sid, under the registry's
 * default client name; serviceToken is the only mutable field and stays null until setServiceToken
 * is called.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.Intrinsics;

public class AuthCredential extends ProviderCredential {
    private final PhoneWrapper phone;
    private final String ticket;
    private String serviceToken;

    public final PhoneWrapper getPhone() {
        return this.phone;
    }

    public final String getTicket() {
        return this.ticket;
    }

    public final void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public final String getServiceToken() {
        return this.serviceToken;
    }

    public AuthCredential(PhoneWrapper phone, String ticket, String sid) {
        // The client name cannot be chosen here, and the base call runs before the null checks
        // below, as Java requires.
        super(LoginRegistry.instance.defaultClientName(), sid);
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(ticket, "ticket");
        Intrinsics.checkParameterIsNotNull(sid, "sid");
        this.phone = phone;
        this.ticket = ticket;
    }
}
