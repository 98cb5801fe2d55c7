/*
 * Static facade that forwards location start and stop requests to the AMap helper, so callers
 * depend on this class rather than the provider-specific one.
 */
package com.welnevan.lib.map.location;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.welnevan.lib.map.location.gaode.AmapLbsHelper;

public class LbsHelper {

    /**
     * 开启定位服务
     */
    public static void startLocateForAMap(Context mContext, String locType, long howLong, float howFar, boolean isUseGPS, AMapLocationListener locedListener) {
        AmapLbsHelper.startLocate(mContext, locType, howLong, howFar, isUseGPS, locedListener);
    }

    /**
     * 关闭定位服务
     */
    public static void stopLocateForAMap() {
        AmapLbsHelper.stopLocate();
    }
}
