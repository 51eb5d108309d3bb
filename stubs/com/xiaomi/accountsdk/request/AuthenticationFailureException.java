// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.request.AuthenticationFailureException), which no registry serves.
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
}
