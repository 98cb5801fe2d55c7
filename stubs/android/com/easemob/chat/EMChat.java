// Stand-in for the EaseMob chat SDK: global switches.
package com.easemob.chat;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setAutoLogin(boolean autoLogin) {
        // Sessions live in memory only, so there is nothing to log in again on the next start.
    }
}
