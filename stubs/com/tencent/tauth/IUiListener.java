// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.open / com.tencent.connect), which no registry serves: QQ counts as not installed.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
