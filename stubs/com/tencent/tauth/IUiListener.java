// Stand-in for QQ's IUiListener (com.tencent.tauth), which no registry serves: the answer of a QQ
// login, the response on success, the error, or the user's cancel.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
