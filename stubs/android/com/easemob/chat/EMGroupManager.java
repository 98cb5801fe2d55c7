// Stand-in for the EaseMob chat SDK: group manager (the stand-in has no groups).
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
        // Nothing is stored outside memory, so there is nothing to load.
    }
}
