// A small stand-in for outside code that no registry serves (the chat SDK): options given to
// EMClient.init. This stand-in has no friend requests, so the option changes nothing.
package com.hyphenate.chat;

public class EMOptions {

    /** Whether invitations (e.g. friend requests) are accepted without asking. */
    public void setAcceptInvitationAlways(boolean value) {
    }
}
