package com.evtetix.duoya.em;

import android.app.Application;

/**
 * Application base for the chat (环信) side: creates the chat helper and keeps the IM account and the
 * current user's nickname.
 */
public class EmApplication extends Application {
    private static EmApplication instance;
    /**
     * Never null, because callers trim it.
     */
    public static String currentUserNick = "";
    public static EmHXSDKHelper hxSDKHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this from here on.
        instance = this;
        // Static and created here, so it is null until the application's onCreate has run.
        hxSDKHelper = new EmHXSDKHelper();
    }

    public static EmApplication getInstance() {
        return instance;
    }

    /**
     * Becomes the IM id that getCurrentUserInfo puts into the current user.
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }
}
