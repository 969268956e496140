// A small stand-in for outside code that no registry serves (the chat SDK): this stand-in keeps
// no groups, so there is nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {

    EMGroupManager() {
    }

    /** Loads the user's groups (none here) into memory. */
    public void loadAllGroups() {
    }
}
