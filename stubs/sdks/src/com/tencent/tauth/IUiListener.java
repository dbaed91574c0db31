// Stand-in for the QQ share SDK's result listener (not available here); the stand-in never calls it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
