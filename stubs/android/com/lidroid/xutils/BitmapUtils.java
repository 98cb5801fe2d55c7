// Replacement for xUtils 2 (not on any registry): image display handed on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private BitmapSize maxSize;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
        return this;
    }

    /** Shows the loading image, then the image at uri (or the failed image). */
    public void display(ImageView container, String uri) {
        loader().displayImage(uri, new ImageViewAware(container), options(), size(), null, null);
    }

    /** Loads the image at uri and hands it to callBack on the main thread; container is left alone. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        loader().loadImage(uri, size(), options(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    onLoadingFailed(imageUri, view, null);
                } else {
                    // The last two arguments are always null here, where xUtils passes the display
                    // config and where the bitmap came from. No start or progress callback comes
                    // before this one, unlike xUtils.
                    callBack.onLoadCompleted(container, uri, bitmap, null, null);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri,
                        loadFailedImage == 0 ? null : context.getResources().getDrawable(loadFailedImage));
            }
        });
    }

    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return loader;
    }

    private DisplayImageOptions options() {
        return new DisplayImageOptions.Builder().showImageOnLoading(loadingImage).showImageOnFail(loadFailedImage)
                .showImageForEmptyUri(loadFailedImage).bitmapConfig(bitmapConfig).cacheInMemory(memoryCacheEnabled)
                .cacheOnDisk(diskCacheEnabled).handler(new Handler(Looper.getMainLooper())).build();
    }

    private ImageSize size() {
        return maxSize == null ? null : new ImageSize(maxSize.getWidth(), maxSize.getHeight());
    }
}
