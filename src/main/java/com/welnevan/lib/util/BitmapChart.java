/*
 * Cuts the bottom part of a drawable, sized as a percentage of its height, and hands the cut
 * bitmap to a listener on the UI thread. The constructor decodes the drawable once. start can then
 * be called repeatedly with new percentages. close drops the activity, bitmap and listener, so
 * start must not be called after it.
 */
package com.welnevan.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 功能:裁剪bitmap处理：灰色、点赞圆圈增长
 */
public class BitmapChart {

    private Activity activity;
    private Bitmap contentBitmap;
    private Bitmap newBitmap;
    private OnBitmapChartCreatedListener listener;

    public BitmapChart(Activity activity, int drawableID,
                       OnBitmapChartCreatedListener listener) {
        this.activity = activity;
        contentBitmap = BitmapFactory.decodeResource(activity.getResources(),
                drawableID);
        this.listener = listener;
    }

    /**
     * 从下到上
     *
     * @param percent 百分比
     */
    public void start(final int percent) {

        try {
            // Integer math example: for an image 200 pixels high and percent 30, the crop is 60
            // rows starting at y 140, which is the bottom 30 percent. A percent of 0 or below
            // gives a height of zero or less, and one above 100 gives a negative y. createBitmap
            // rejects both, and the catch reports them through onFail.
            newBitmap = Bitmap.createBitmap(contentBitmap, 0, contentBitmap
                            .getHeight()
                            - contentBitmap.getHeight() * percent / 100,// y偏移量
                    contentBitmap.getWidth(), // 宽度不变
                    contentBitmap.getHeight() * percent / 100 // 设置按比例扩大
            );
            final Bitmap result = newBitmap;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                    newBitmap = null;// 释放内存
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
        activity = null;
        contentBitmap = null;
        newBitmap = null;
        listener = null;
    }

    public interface OnBitmapChartCreatedListener {
        public void onSuccess(Bitmap bitmap);

        public void onFail(String exception);
    }

}
