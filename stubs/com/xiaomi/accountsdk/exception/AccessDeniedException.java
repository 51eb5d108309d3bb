// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.exception.AccessDeniedException), which no registry serves.
package com.xiaomi.accountsdk.exception;

public class AccessDeniedException extends Exception {
}
