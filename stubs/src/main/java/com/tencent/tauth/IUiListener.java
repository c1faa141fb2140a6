package com.tencent.tauth;

/**
 * Stand-in for the QQ app's result listener, written for this project.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
