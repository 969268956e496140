// A small stand-in for outside code that no registry serves (the chat SDK): a plain text
// message.
package com.hyphenate.chat;

public class EMMessage {

    private final String from;
    private final String to;
    private final String content;
    private final long msgTime;

    private EMMessage(String from, String to, String content) {
        this.from = from;
        this.to = to;
        this.content = content;
        this.msgTime = System.currentTimeMillis();
    }

    /** A text message from the logged-in user (null if none) to the given user. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getLoggedInUser(), to, content);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getContent() {
        return content;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
