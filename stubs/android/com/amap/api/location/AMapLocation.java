// Stand-in for the AMap location SDK: a location with its reverse-geocoded place names (empty when unknown).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final AMapLocException exception;
    private final String province;
    private final String city;
    private final String district;
    private final String address;

    /** A fix; address may be null when it could not be looked up. */
    AMapLocation(Location location, Address place) {
        super(location);
        exception = new AMapLocException(0);
        province = orEmpty(place == null ? null : place.getAdminArea());
        city = orEmpty(place == null ? null : place.getLocality());
        district = orEmpty(place == null ? null : place.getSubLocality());
        address = orEmpty(place == null ? null : place.getAddressLine(0));
    }

    /** No fix. */
    AMapLocation(int errorCode) {
        super("lbs");
        exception = new AMapLocException(errorCode);
        province = city = district = address = "";
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
