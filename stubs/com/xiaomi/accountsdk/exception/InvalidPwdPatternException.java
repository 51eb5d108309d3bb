// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.exception.InvalidPwdPatternException), which no registry serves.
package com.xiaomi.accountsdk.exception;

public class InvalidPwdPatternException extends Exception {
}
