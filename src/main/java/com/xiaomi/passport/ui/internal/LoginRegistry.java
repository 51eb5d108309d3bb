/*
 * Each createHandler call builds a new handler, chosen by comparing the name with fixed strings,
 * and nothing is cached. The comparisons start from the constant, so a null name gives null rather
 * than an exception.
 */
package com.xiaomi.passport.ui.internal;

/**
 * Login handlers by client name: the account handler under AccountType.NORMAL's name, which is the
 * default, and the SNS tasks under their providers' names. An unknown name has no handler (null).
 */
public final class LoginRegistry {
    public static final LoginRegistry instance = new LoginRegistry();

    public final String defaultClientName() {
        return AccountType.NORMAL.getName();
    }

    public final BaseLoginHandler createHandler(String clientName) {
        if (AccountType.NORMAL.getName().equals(clientName)) {
            return new AccountLoginHandler();
        }
        if (SnsProvider.Companion.getWeibo().equals(clientName)) {
            return new WeiboLoginProvider();
        }
        return SnsProvider.Companion.getQq().equals(clientName) ? new QqSignIn() : null;
    }
}
