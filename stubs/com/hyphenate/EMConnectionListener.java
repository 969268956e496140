// A small stand-in for outside code that no registry serves (the chat SDK): told when the
// client connects or is disconnected (with an error code).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
