/*
 * Holds one AMap location session in static fields. startLocate obtains the proxy, remembers the
 * listener and requests updates; stopLocate unregisters that same listener, destroys the proxy and
 * clears it. Only one session is tracked, so a second start replaces the stored listener and
 * proxy.
 */
package com.welnevan.lib.map.location.gaode;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AmapLbsHelper {
    protected static LocationManagerProxy mLocationManagerProxy;
    static AMapLocationListener locedListener;

    /** 开启定位服务 */
    public static void startLocate(Context mContext, String locType, long howLong, float howFar, boolean isUseGPS, AMapLocationListener listener) {

        locedListener = listener;
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);

        /*
         * provider 固定为 "lbs"，即高德网络定位
         * minTime 位置变化的通知时间，单位为毫秒；设置为-1，表示只定位一次
         * minDistance 位置变化的通知距离，单位为米
         * listener 位置变化的监听者
         */
        mLocationManagerProxy.requestLocationData("lbs", howLong, howFar, locedListener);
        mLocationManagerProxy.setGpsEnable(isUseGPS);// 是否使用gps定位
    }

    /** 关闭定位服务 */
    public static void stopLocate() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(locedListener);
            mLocationManagerProxy.destroy();
        }
        // Cleared even when already null, so calling stop again does nothing.
        mLocationManagerProxy = null;
    }

}
