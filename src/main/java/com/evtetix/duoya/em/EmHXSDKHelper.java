package com.evtetix.duoya.em;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.evtetix.duoya.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: the IM account of the session, the contacts met in chats and lists, and
 * the current user's chat profile.
 */
public class EmHXSDKHelper extends HXSDKHelper {
    private String hxId;
    private String password;
    /**
     * Keyed by IM username; saving a user with the same name replaces the earlier entry.
     */
    private final Map<String, User> contactList = new HashMap<>();
    private final UserProfileManager userProfileManager = new UserProfileManager();

    public void setHXId(String hxId) {
        this.hxId = hxId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the live map, so callers' changes are seen everywhere.
     */
    public Map<String, User> getContactList() {
        return contactList;
    }

    public void saveContact(User user) {
        contactList.put(user.getUsername(), user);
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public class UserProfileManager {
        /**
         * The logged-in user as the chat shows him: IM name, nickname and the app's avatar.
         */
        public User getCurrentUserInfo() {
            // Built anew on each call from the current id and nick; the avatar stays unset when no
            // app user is logged in.
            User user = new User(hxId);
            user.setNick(EmApplication.currentUserNick);
            if (MainApplication.currUser != null) {
                user.setAvatar(MainApplication.currUser.getSuiHead());
            }
            return user;
        }
    }
}
