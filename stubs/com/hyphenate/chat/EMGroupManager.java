// A small stand-in for outside code that no registry serves (the chat SDK): this stand-in keeps
// no groups, so loading them only records that it was done.
package com.hyphenate.chat;

public class EMGroupManager {

    private volatile boolean groupsLoaded;

    EMGroupManager() {
    }

    /** Loads the user's groups (none here) into memory. */
    public void loadAllGroups() {
        groupsLoaded = true;
    }

    public boolean isGroupsLoaded() {
        return groupsLoaded;
    }
}
