// Stand-in for the AMap location SDK (old LocationManagerProxy API): one fix from android.location.LocationManager, named with Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.io.IOException;
import java.util.List;

public class LocationManagerProxy {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Delivers one AMapLocation on the main thread, from the last known location of an enabled
     * provider; provider, minTime and minDistance are not used. Runs after the caller's current
     * main-thread work, so a following setGpsEnable applies.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        this.listener = listener;
        // Only one fix is sent, whatever minTime is; AMap keeps sending fixes unless minTime is
        // -1.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LocationManagerProxy.this.listener == listener) {
                    listener.onLocationChanged(locate());
                }
            }
        });
    }

    public void setGpsEnable(boolean gpsEnable) {
        this.gpsEnable = gpsEnable;
    }

    public void removeUpdates(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void destroy() {
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = gpsEnable || !LocationManager.GPS_PROVIDER.equals(provider)
                        ? manager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    return new AMapLocation(location, lookUp(location));
                }
            }
        } catch (SecurityException e) {
            // No location permission: reported as no fix.
        }
        return new AMapLocation(AMapLocException.ERROR_CODE_NO_FIX);
    }

    private Address lookUp(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
