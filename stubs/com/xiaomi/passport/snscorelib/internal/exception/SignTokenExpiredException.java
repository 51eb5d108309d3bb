// Stand-in for the sign-in SDK (com.xiaomi.passport.snscorelib.internal.exception.SignTokenExpiredException), which no registry serves.
package com.xiaomi.passport.snscorelib.internal.exception;

public class SignTokenExpiredException extends Exception {
}
