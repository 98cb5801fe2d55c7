// Stand-in for the EaseMob chat SDK: logs in locally and keeps the conversations in memory, per user name.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Answers on a background thread, as the SDK does. */
    public void login(final String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password is ignored: any non-empty name logs in, unlike the EaseMob server,
                // which checks it.
                if (TextUtils.isEmpty(userName)) {
                    callback.onError(1, "User name is empty");
                    return;
                }
                currentUser = userName;
                callback.onSuccess();
            }
        }).start();
    }

    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void loadAllConversations() {
        // Conversations are kept in memory only, so there is nothing to load.
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Appends the message to the conversation with its receiver; it fails when nobody is logged in. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        message.from = currentUser;
        message.direct = EMMessage.Direct.SEND;
        message.status = currentUser == null ? EMMessage.Status.FAIL : EMMessage.Status.SUCCESS;
        getConversation(message.getTo()).addMessage(message);
        if (callback == null) {
            return;
        }
        if (currentUser == null) {
            callback.onError(2, "Not logged in");
        } else {
            callback.onSuccess();
        }
    }

    public void ackMessageRead(String from, String msgId) {
        EMMessage message = getConversation(from).getMessage(msgId);
        if (message != null) {
            message.isAcked = true;
        }
    }

    /** Every message is already held in memory, so fetching only clears a failure. */
    public void asyncFetchMessage(EMMessage message) {
        message.status = EMMessage.Status.SUCCESS;
    }
}
