// A small stand-in for outside code that no registry serves (the chat SDK): a plain text
// message. The app only counts the messages it receives, so none of their fields is kept.
package com.hyphenate.chat;

public class EMMessage {

    private EMMessage() {
    }

    /** A text message to the given user. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage();
    }
}
