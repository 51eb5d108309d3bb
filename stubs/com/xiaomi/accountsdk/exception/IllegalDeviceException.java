// Stand-in for the sign-in SDK (com.xiaomi.accountsdk.exception.IllegalDeviceException), which no registry serves.
package com.xiaomi.accountsdk.exception;

public class IllegalDeviceException extends Exception {
}
