/*
 * Crops the bottom part of a drawable resource image, keeping a given percentage of its height,
 * and hands the result to a listener on the UI thread. The constructor decodes the resource once,
 * and start can then be called with different percentages. A failure inside start, such as a size
 * that gives zero height or a negative top edge, is reported through onFail rather than thrown.
 * close drops all references held by the instance.
 */
package com.welnevan.lib.chat.bitmapchart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 水位图
 * <p/>
 * 截取图片底部的一部分
 */
public class BitmapChart {
    private Activity activity;
    private Bitmap contentBitmap;
    private Bitmap newBitmap;

    private OnCreatedListener listener;

    public BitmapChart(Activity activity, int contentId, OnCreatedListener listener) {
        this.activity = activity;
        contentBitmap = BitmapFactory.decodeResource(activity.getResources(), contentId);
        this.listener = listener;
    }

    public void start(final int size) {
        try {
            // Keeps the bottom size percent of rows. For example, height 200 and size 30 gives a
            // 60-row slice starting at y 140; integer division truncates the slice height.
            newBitmap = Bitmap.createBitmap(contentBitmap, 0,
                    contentBitmap.getHeight() - contentBitmap.getHeight() * size / 100, contentBitmap.getWidth(),
                    contentBitmap.getHeight() * size / 100);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(newBitmap);
                    // Cleared after delivery so this instance stops holding the cropped bitmap
                    // once the listener has it.
                    newBitmap = null;
                }
            });
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(e.getLocalizedMessage());
                }
            });
        }
    }

    public void close() {
        this.activity = null;
        this.contentBitmap = null;
        this.newBitmap = null;
        this.listener = null;
    }

    interface OnCreatedListener {
        /**
         * delivers the created bitmap
         */
        void onSuccess(Bitmap bitmap);

        void onFail(String error);
    }
}
