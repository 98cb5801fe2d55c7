/*
 * Requests a network location fix through LbsHelper, stores the result as strings in the
 * LIB_FILE_NAME shared-preferences file, and reads it back into a LocationEntity. It also formats
 * metre distances. The no-listener resetLocationInfo saves the fix and then stops locating. Until
 * a fix has been saved, getLocationEntity returns defaults: 0 coordinates and empty strings.
 */
package com.welnevan.lib.map.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.evtetix.lib.util.CommSharedPreferUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationUtil {

    public static final void resetLocationInfo(final Context mContext, AMapLocationListener listener) {
        // Uses provider lbs, interval -1 (one fix, per the helper's note), 15 m distance and GPS
        // off. Nothing here stops locating, so the caller's listener must call
        // LbsHelper.stopLocateForAMap.
        LbsHelper.startLocateForAMap(mContext, "lbs", -1, 15, false, listener);
    }

    /**
     * 获取经纬度
     */
    public static final void resetLocationInfo(final Context mContext) {

        LbsHelper.startLocateForAMap(mContext, "lbs", -1, 15, false, new AMapLocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Saves only a non-null fix whose AMap error code is 0; a failed fix is dropped
                // without retry.
                if (amapLocation != null
                        && amapLocation.getAMapException().getErrorCode() == 0) {

                    // locTime is the device time when the callback runs, not a timestamp taken
                    // from the fix.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String locTime = sdf.format(new Date());
                    double mLate = amapLocation.getLatitude();// 获取纬度
                    double mLonge = amapLocation.getLongitude();// 获取经度
                    // Country is a fixed value rather than one read from the fix.
                    String country = "中国";
                    String province = amapLocation.getProvince();// 省信息
                    String city = amapLocation.getCity();// 城市信息
                    String district = amapLocation.getDistrict();// 城区信息
                    String address = amapLocation.getAddress();// 地址信息

                    // Coordinates are stored as their Double text, so 39.9 becomes "39.9".
                    saveLocationEntity(mContext, locTime, mLate + "", mLonge + "", country, province, city, district, address);
                }

                // Stops after the first AMapLocation callback whether or not it was saved,
                // matching the single-fix request.
                LbsHelper.stopLocateForAMap();
            }
        });
    }

    public static final void saveLocationEntity(Context mContext, String locTime,
                                                String lat,
                                                String lon,
                                                String country,
                                                String province,
                                                String city,
                                                String district,
                                                String address) {

        // getLocationEntity parses these strings back with Double.parseDouble, so they must stay
        // numeric text.
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "longitude", lon + "");
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "latitude", lat + "");

        // 保存通用数据
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "locTime", locTime);
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "country", country);
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "province", province);
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "city", city);
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "district", district);
        CommSharedPreferUtil.setString(mContext, "LIB_FILE_NAME", "address", address);
    }

    public static final LocationEntity getLocationEntity(Context mContext) {
        LocationEntity entity = new LocationEntity();

        // Missing coordinates default to "0" and parse to 0.0, so before any saved fix the entity
        // reports 0,0. A non-numeric stored value throws NumberFormatException.
        double mLonge = Double.parseDouble(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "longitude", "0"));
        double mLate = Double.parseDouble(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "latitude", "0"));

        entity.setLatitude(mLate);
        entity.setLongitude(mLonge);

        // country is written by saveLocationEntity but not read back; the other text fields
        // default to an empty string.
        entity.setLocTime(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "locTime", ""));
        entity.setProvince(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "province", ""));
        entity.setCity(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "city", ""));
        entity.setDistrict(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "district", ""));
        entity.setAddress(CommSharedPreferUtil.getString(mContext, "LIB_FILE_NAME", "address", ""));

        return entity;
    }

    /**
     * 距离(米)转为千米字符串
     */
    public static final String getDistanceKmStrByStr(String locLongStr) {

        // Any unparseable input, including null, falls back to "1".
        String dis = "1";
        try {
            double locLong = Double.parseDouble(locLongStr);
            // For example, "1234" gives 1.234 km, formatted as "1.23". String.format uses the
            // default locale, so the decimal separator can be a comma.
            String disStr = String.format("%.2f", (locLong / 1000));// 取两位精度
            dis = disStr;
        } catch (Exception e) {
        }
        return dis;
    }

    /**
     * 返回整数(米)
     */
    public static final String getDistnceForM(double distance) {

        // %.0f rounds to the nearest whole metre, so 1234.6 gives "1235".
        return String.format("%.0f", distance);
    }

    /**
     * 返回千米值
     */
    public static final String getDistanceForKM(double distance) {

        // For example, 1500.0 gives "1.50".
        return String.format("%.2f", (distance / 1000));
    }

}
