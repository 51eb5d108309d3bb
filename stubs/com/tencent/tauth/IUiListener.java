// Stand-in for QQ's IUiListener (com.tencent.tauth), which no registry serves: the result of a QQ
// login; a listener overrides what it needs.
package com.tencent.tauth;

public interface IUiListener {
    default void onComplete(Object response) {
    }

    default void onCancel() {
    }
}
