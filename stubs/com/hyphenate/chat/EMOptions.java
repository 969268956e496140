// A small stand-in for outside code that no registry serves (the chat SDK): options given to
// EMClient.init.
package com.hyphenate.chat;

public class EMOptions {

    private boolean acceptInvitationAlways = true;

    /** Whether invitations (e.g. friend requests) are accepted without asking; true by default. */
    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
