/*
 * An Android Handler bound to the creating thread's looper that keeps a Context reference.
 */
package com.welnevan.lib.img.ad.CycleViewPager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

    Context context;
    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
