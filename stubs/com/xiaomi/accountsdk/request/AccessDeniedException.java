// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.request.AccessDeniedException), which no registry serves.
package com.xiaomi.accountsdk.request;

public class AccessDeniedException extends Exception {
}
