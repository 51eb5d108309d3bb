// Stand-in for the sign-in SDK's MetaLoginData (com.xiaomi.accountsdk.account.data), which no registry
// serves: the opaque data of a first login step, passed on to the second.
package com.xiaomi.accountsdk.account.data;

public class MetaLoginData {
}
