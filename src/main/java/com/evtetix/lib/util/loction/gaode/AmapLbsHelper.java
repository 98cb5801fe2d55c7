/*
 * Keeps one process-wide AMap location session in static fields. startLocate stores the listener,
 * gets the LocationManagerProxy and requests updates, and stopLocate unregisters that same
 * listener and destroys the proxy. A second startLocate overwrites both fields, so stop then
 * removes only the latest listener.
 */
package com.evtetix.lib.util.loction.gaode;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AmapLbsHelper {

	static AMapLocationListener locedListener;
	protected static LocationManagerProxy mLocationManagerProxy;

	public static void startLocate(Context mContext, String locType, long howLong, float howFar,
			boolean isUseGPS,
			AMapLocationListener listener) {

		locedListener = listener;

		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);

		mLocationManagerProxy.requestLocationData("lbs", howLong, howFar,
				locedListener);

		mLocationManagerProxy.setGpsEnable(isUseGPS);
	}

	public static void stopLocate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(locedListener);
			mLocationManagerProxy.destroy();
		}
		// Clearing the field makes a repeated stopLocate do nothing.
		mLocationManagerProxy = null;
	}

}
