// Stand-in for the EaseMob chat SDK: one chat message, kept in memory by its EMConversation.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL }

    public Direct direct = Direct.SEND;
    public boolean isAcked;
    public Status status = Status.SUCCESS;

    private final String msgId = UUID.randomUUID().toString();
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final String to;
    private final TextMessageBody body;
    String from;

    private EMMessage(String to, TextMessageBody body) {
        this.to = to;
        this.body = body;
    }

    /** A one-to-one message to the user name {@code to}, sent with EMChatManager.sendMessage. */
    public static EMMessage createSendMessage(String to, TextMessageBody body) {
        return new EMMessage(to, body);
    }

    public ChatType getChatType() {
        // Always Chat in this stub; the SDK returns the type set with setChatType.
        return ChatType.Chat;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** Throws when the attribute was never set, as the SDK does. */
    public String getStringAttribute(String name) {
        String value = attributes.get(name);
        if (value == null) {
            throw new IllegalArgumentException("no attribute " + name);
        }
        return value;
    }
}
