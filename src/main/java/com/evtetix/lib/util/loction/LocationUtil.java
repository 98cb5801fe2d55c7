/*
 * Gets a location fix from AMap through LbsHelper, keeps the last good fix in the FILE_NAME
 * shared-preferences file, and reads it back as a LocationEntity. resetLocationInfo either hands
 * fixes to the caller's listener or uses a built-in listener that saves one fix and then stops
 * locating. saveLocationEntity and getLocationEntity share the same preference keys, so a key
 * renamed in one must be renamed in the other.
 */
package com.evtetix.lib.util.loction;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.constant.SharedPreferData;
import com.welnevan.lib.map.location.LocationEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 定位帮助
 */
public class LocationUtil {


    /**
     * 
     * 功    能： 更新地理位置信息（经、纬）
    */
    public static final void resetLocationInfo(final Context mContext, AMapLocationListener listener) {

        // Passes fixed arguments: type "lbs", interval -1, distance 15 and GPS off. Nothing here
        // stops the updates, so the caller's listener has to call LbsHelper.stopLocateForAMap
        // itself.
        LbsHelper.startLocateForAMap(mContext, "lbs", -1, 15, false, listener);
    }

    /**
     * 
     * 功    能： 更新地理位置信息（经、纬）
    */
    public static final void resetLocationInfo(final Context mContext) {

        // Same fixed arguments as the overload above, but the built-in listener persists a single
        // fix and then ends the session.
        LbsHelper.startLocateForAMap(mContext, "lbs", -1, 15, false,
                new AMapLocationListener() {
            // Left empty; fixes are handled in the AMapLocation overload below.
            public void onLocationChanged(Location arg0) {
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                // A fix is saved only when one arrived and its error code is 0; the null check
                // runs first, so getAMapException is never called on null. On failure nothing is
                // written, and the previously stored fix stays.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

                    // The stored time is the device clock at the moment of the callback, in
                    // 24-hour year-month-day hours:minutes:seconds form.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String locTime = sdf.format(new Date());

                    // Coordinates become strings by concatenation, for example latitude 30.5 is
                    // stored as "30.5"; the country is always the fixed value shown. Latitude goes
                    // before longitude, matching the late and lang parameter order.
                    saveLocationEntity(mContext, locTime, aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "", "中国", aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getAddress());
                }
                // Runs after both success and failure, so the first callback always ends the
                // session.
                LbsHelper.stopLocateForAMap();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }


    /**
     * 
     * 功    能： 存放一个地址实体
     *
     * @param lang
     * @param late
     * @param address
     * @param province
     * @param city
     * @param district
     */
    public static final void saveLocationEntity(Context mContext, String locTime, String late, String lang, String country, String province, String city, String district, String address) {
        // Each value is written under its own key; late is stored as "latitude" and lang as
        // "longitude", so swapping arguments at a call site swaps the stored coordinates.
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "longitude", "" + lang);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "latitude", "" + late);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "locTime", locTime);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "country", country);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "province", province);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "city", city);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "district", district);
        CommSharedPreferUtil.setString(mContext, SharedPreferData.FILE_NAME, "address", address);
    }

    /**
     * 
     * 功    能： 获取上一次地位信息
     *  
     * @return
     */
    public static final LocationEntity getLocationEntity(Context mContext) {
        // With nothing saved yet, the "0" defaults give latitude and longitude 0.0 and the text
        // fields come back as empty strings.
        LocationEntity entity = new LocationEntity();
        // Double.parseDouble throws NumberFormatException if the stored text is not a number.
        double mLonge = Double.parseDouble(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "longitude", "0"));
        double mLate = Double.parseDouble(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "latitude", "0"));
        entity.setLatitude(mLate);
        entity.setLongitude(mLonge);
        entity.setLocTime(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "locTime", ""));
        entity.setProvince(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "province", ""));
        entity.setCity(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "city", ""));
        entity.setDistrict(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "district", ""));
        entity.setAddress(CommSharedPreferUtil.getString(mContext, SharedPreferData.FILE_NAME, "address", ""));
        return entity;
    }
}
