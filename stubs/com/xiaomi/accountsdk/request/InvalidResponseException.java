// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.request.InvalidResponseException), which no registry serves.
package com.xiaomi.accountsdk.request;

public class InvalidResponseException extends Exception {
}
