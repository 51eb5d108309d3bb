// Stand-in for the sign-in SDK (com.xiaomi.passport.snscorelib.internal.exception.SNSLoginException), which no registry serves.
package com.xiaomi.passport.snscorelib.internal.exception;

public class SNSLoginException extends Exception {
}
