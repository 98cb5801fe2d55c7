package com.welnevan.lib.img.selecter.show;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size for the image selector, read once by init.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Both fields stay 0 until this runs, and keep their values until it runs again.
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
