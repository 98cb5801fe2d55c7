/*
 * Static facade over AmapLbsHelper: startLocateForAMap forwards every argument to begin AMap
 * location updates, and stopLocateForAMap ends them. Each start should be paired with a stop so
 * the shared location proxy is released.
 */
package com.evtetix.lib.util.loction;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.evtetix.lib.util.loction.gaode.AmapLbsHelper;

/**
 * Description: 高德地图定位（开始定位、停止定位）
 */
public class LbsHelper {

    public static void startLocateForAMap(Context mContext, String locType, long howLong, float howFar,
                                          boolean isUseGPS,
                                          AMapLocationListener locedListener) {

        AmapLbsHelper.startLocate(mContext, locType, howLong, howFar, isUseGPS, locedListener);
    }

    public static void stopLocateForAMap() {
        AmapLbsHelper.stopLocate();
    }
}
