// Stand-in for the EaseMob demo's HXSDKHelper base class: the instance is the latest one constructed (the app's EmHXSDKHelper).
package com.easemob.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {
    private static HXSDKHelper instance;

    protected HXSDKHelper() {
        instance = this;
    }

    public static HXSDKHelper getInstance() {
        return instance;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
