/*
 * Loads one conversation from the EaseMob chat manager and sends text messages into it. The
 * messages list is the only state that showMessages and MessageAdapter share: showMessages refills
 * it on each resume and after each send outcome, and the adapter reads it by position. Before
 * sending, the current user's avatar and nick are attached to the message. The SDK reports back on
 * its own thread, so onSent posts the list refresh to the UI thread.
 */
package com.evtetix.duoya.em;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.User;
import com.evtetix.duoya.R;
import com.evtetix.lib.util.HToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the IM user in extra "userId": the conversation's text messages and a box
 * to send more.
 */
public class ActivityForChatting extends ChatBaseActivity implements View.OnClickListener {
    /**
     * The peer's IM name, used both as the recipient of sent messages and as the key of the
     * conversation that is reloaded.
     */
    private String userId;
    private EditText input_et;
    /**
     * A snapshot of the conversation that showMessages replaces as a whole, on the UI thread,
     * before notifying the adapter.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        userId = getIntent().getStringExtra("userId");
        UserUtils.setUserNick(userId, (TextView) findViewById(R.id.title_center_tv));
        input_et = (EditText) findViewById(R.id.input_et);
        ((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
        findViewById(R.id.title_left_iv).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings the list up to date with whatever the SDK's
        // conversation now holds.
        showMessages();
    }

    @Override
    public void onClick(View v) {
        // Only the send button and the back arrow get this listener, so any other id means back.
        if (v.getId() == R.id.send_btn) {
            send();
        } else {
            finish();
        }
    }

    private void send() {
        // The text is trimmed, so "  hi " is sent as "hi" and input of only spaces sends nothing.
        String text = input_et.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The box is cleared before the SDK answers, so the text is gone even when sending fails;
        // only a toast reports the failure.
        input_et.setText("");
        EMMessage message = EMMessage.createSendMessage(userId, new TextMessageBody(text));
        // The receiver's conversation list takes the sender's avatar and nick from these (UserUtils).
        User me = EmApplication.hxSDKHelper.getUserProfileManager().getCurrentUserInfo();
        message.setAttribute("avatarUrl", me.getAvatar());
        message.setAttribute("nickName", me.getNick());
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // A null error is how onSent tells success from failure.
                onSent(null);
            }

            @Override
            public void onError(int code, String error) {
                onSent(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * The SDK answers on its own thread.
     */
    private void onSent(final String error) {
        // Both outcomes reach the UI thread here, and both reload the list from the conversation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    HToastUtil.showShort(error);
                }
                showMessages();
            }
        });
    }

    private void showMessages() {
        messages.clear();
        // Replacing rather than appending means repeated reloads never duplicate rows.
        messages.addAll(EMChatManager.getInstance().getConversation(userId).getAllMessages());
        adapter.notifyDataSetChanged();
    }

    /**
     * Received messages show the other user's avatar on the left, sent ones ours on the right.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view state below is set for both directions, or a reused
            // row would keep the other side's layout.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_chat_message_item, parent, false);
            }
            EMMessage message = messages.get(position);
            boolean sent = message.direct == EMMessage.Direct.SEND;
            ImageView left = (ImageView) convertView.findViewById(R.id.avatar_left_iv);
            ImageView right = (ImageView) convertView.findViewById(R.id.avatar_right_iv);
            TextView content = (TextView) convertView.findViewById(R.id.content_tv);
            // INVISIBLE rather than GONE keeps the hidden avatar's space, so the text area has the
            // same width on both sides.
            left.setVisibility(sent ? View.INVISIBLE : View.VISIBLE);
            right.setVisibility(sent ? View.VISIBLE : View.INVISIBLE);
            content.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            content.setText(message.getBody().getMessage());
            if (sent) {
                // Sent rows show the current user's avatar; received rows look up the sender by
                // message.getFrom().
                UserUtils.setCurrentUserAvatar(ActivityForChatting.this, right);
            } else {
                UserUtils.setUserAvatar(ActivityForChatting.this, message.getFrom(), left);
            }
            return convertView;
        }
    }
}
