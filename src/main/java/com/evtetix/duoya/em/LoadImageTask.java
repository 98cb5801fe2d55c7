/*
 * Decodes a chat image off the UI thread and binds it to an ImageView. doInBackground takes seven
 * positional arguments and prefers the thumbnail; it falls back to the local full-size file only
 * for sent messages. onPostExecute sizes the view, caches the bitmap under the thumbnail path and
 * makes a tap open ShowBigImage. When nothing was decoded and the message has failed, it asks the
 * chat SDK on a new thread to fetch the message again.
 */
package com.evtetix.duoya.em;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.ImageCache;
import com.easemob.util.ImageUtils;

import java.io.File;

/**
 * 加载消息图片的异步任务
 * 
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    /**
     * These fields are filled from args in doInBackground and read later in onPostExecute and the
     * click listener, so each task instance serves one image.
     */
    private ImageView iv = null;
    String localFullSizePath = null;
    String thumbnailPath = null;
    String remotePath = null;
    EMMessage.ChatType chatType = null;
    EMMessage message = null;
    Activity activity;

    @Override
    protected Bitmap doInBackground(Object... args) {
        // args must hold these types in exactly this order; a wrong order fails with
        // ClassCastException, and fewer than seven elements fail with
        // ArrayIndexOutOfBoundsException.
        thumbnailPath = (String) args[0];
        localFullSizePath = (String) args[1];
        remotePath = (String) args[2];
        chatType = (EMMessage.ChatType) args[3];
        iv = (ImageView) args[4];
        activity = (Activity) args[5];
        message = (EMMessage) args[6];

        File file = new File(thumbnailPath);
        if (file.exists()) {
            // Both decode branches request a version scaled for a 280 by 280 target.
            return ImageUtils.decodeScaleImage(thumbnailPath, 280, 280);
        } else if (message.direct == EMMessage.Direct.SEND) {
            return ImageUtils.decodeScaleImage(localFullSizePath, 280, 280);
        }else{
            return null;
        }

    }

    @Override
    protected void onPostExecute(Bitmap image) {
        if (image != null) {
            setImageViewMIn(iv, image);
            iv.setImageBitmap(image);
            // Caching under thumbnailPath lets later binds of the same image reuse the bitmap; the
            // same path is also stored as the view tag.
            ImageCache.getInstance().put(thumbnailPath, image);
            iv.setClickable(true);
            iv.setTag(thumbnailPath);
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (thumbnailPath != null) {
                        Intent intent = new Intent(activity, ShowBigImage.class);
                        File file = new File(localFullSizePath);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        } else {
                            // The local full size pic does not exist yet.
                            // ShowBigImage needs to download it from the
                            // server
                            // first
                            intent.putExtra("remotepath", remotePath);
                        }
                        if (message.getChatType() != EMMessage.ChatType.Chat) {
                        }
                        // A read receipt goes only once, and only for unacknowledged received
                        // one-to-one messages; group and chat-room messages are excluded. isAcked
                        // is set before the call, so a failed ack is not retried on the next tap.
                        if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
                                && message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                            message.isAcked = true;
                            try {
                                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            // With no bitmap, a failed message is fetched again only while the network is
            // connected; the SDK call runs on its own thread, not the UI thread where
            // onPostExecute runs.
            if (message.status == EMMessage.Status.FAIL) {
                if (CommonUtils.isNetWorkConnected(activity)) {
                    new Thread(new Runnable() {
                        public void run() {
                            EMChatManager.getInstance().asyncFetchMessage(message);
                        }
                    }).start();
                }
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * An image whose longer side exceeds 500 px caps the view at 80 percent of the bitmap size;
     * for example, 1000 by 600 allows at most 800 by 480. Smaller images get a minimum of 280 by
     * 200 when wider than tall, otherwise 200 by 280; square images take the second branch.
     */
    private void setImageViewMIn(ImageView iv, Bitmap image) {
        if (image.getWidth() > image.getHeight()) {
            if (image.getWidth() > 500) {
                iv.setMaxWidth((int) (image.getWidth() * 0.8f));
                iv.setMaxHeight((int) (image.getHeight() * 0.8f));
            } else {
                iv.setMinimumWidth(280);
                iv.setMinimumHeight(200);
            }
        } else {
            if (image.getHeight() > 500) {
                iv.setMaxWidth((int) (image.getWidth() * 0.8f));
                iv.setMaxHeight((int) (image.getHeight() * 0.8f));
            } else {
                iv.setMinimumWidth(200);
                iv.setMinimumHeight(280);
            }

        }
    }
}
