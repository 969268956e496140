// A small stand-in for outside code that no registry serves (the chat SDK): keeps the message
// listeners; deliverMessages hands incoming messages to them.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    /** Keeps the listener (once) for every later delivery. */
    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Loads the stored conversations (none here) into memory. */
    public void loadAllConversations() {
    }

    /** Incoming messages: calls onMessageReceived of every kept listener, on this thread. */
    public void deliverMessages(List<EMMessage> messages) {
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(messages);
        }
    }
}
