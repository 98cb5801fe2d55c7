/*
 * Requests a location fix through the AMap-based LocationUtil and hands the result to subclass
 * hooks. On success it saves the fix locally and passes a LocationEntity to locationSuccess. On
 * failure it passes the AMap error code to locationFail. Location is stopped after the AMap
 * callback either way.
 */
package com.evtetix.duoya.ui.activity.base;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.welnevan.lib.map.location.LbsHelper;
import com.welnevan.lib.map.location.LocationEntity;
import com.welnevan.lib.map.location.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LocationBaseActivity extends BaseActivity implements IBaseActivity {

    public void startLocation() {

        // Only the AMapLocation overload of onLocationChanged acts; the platform callbacks are
        // empty.
        LocationUtil.resetLocationInfo(getApplicationContext(), new AMapLocationListener() {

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
                // Stopping runs after every AMap callback, including one with a null location. In
                // that case the request ends with neither hook called.
                if (amapLocation != null) {
                    if (amapLocation.getAMapException().getErrorCode() == 0) { // 定位成功回调信息，设置相关消息
                        // One timestamp from the local clock is shared by the saved record and the
                        // entity. The country is fixed as "中国", and the district is also stored as
                        // the address.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String locTime = sdf.format(new Date());

                        // 保存到本地
                        LocationUtil.saveLocationEntity(
                                getApplicationContext(),
                                locTime,
                                "" + amapLocation.getLatitude(),
                                "" + amapLocation.getLongitude(),
                                "中国",
                                amapLocation.getProvince(),
                                amapLocation.getCity(),
                                amapLocation.getDistrict(),
                                amapLocation.getDistrict()// 区域
                        );

                        // 解析数据并且传导
                        LocationEntity entity = null;
                        // If building the entity throws, null goes to locationSuccess, so
                        // implementations must accept null.
                        try {

                            entity = new LocationEntity();
                            entity.setLocationOK(true);
                            entity.setLongitude(amapLocation.getLongitude());
                            entity.setLatitude(amapLocation.getLatitude());
                            entity.setLocTime(locTime);
                            entity.setCountry("中国");
                            entity.setProvince(amapLocation.getProvince());
                            entity.setCity(amapLocation.getCity());
                            entity.setDistrict(amapLocation.getDistrict());
                            entity.setAddress(amapLocation.getDistrict());
                        } catch (Exception e) {
                            entity = null;
                        }
                        locationSuccess(entity);
                    } else { // 定位失败回调信息，设置相关消息
                        locationFail(amapLocation.getAMapException().getErrorCode());
                    }
                }
                // 停止定位
                LbsHelper.stopLocateForAMap();
            }
        });
    }

    /**
     * Receives the built entity, or null when building it failed.
     */
    public abstract void locationSuccess(LocationEntity location);

    /**
     * Receives the nonzero error code that AMap reported.
     */
    public abstract void locationFail(int errorCode);

}
