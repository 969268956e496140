// A small stand-in for outside code that no registry serves (the chat SDK): the callback a
// login answers through.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
