// Stand-in for the EaseMob demo's ImageCache: one in-memory bitmap cache, an eighth of the heap.
package com.easemob.chatuidemo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {
    private static final ImageCache INSTANCE = new ImageCache();

    private ImageCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
