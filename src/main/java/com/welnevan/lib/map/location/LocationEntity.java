/*
 * Carries one location result: a success flag, a time text, coordinates and address parts. The
 * caller fills each value through its setter. Coordinates, province, city, district and address
 * can be read back.
 */
package com.welnevan.lib.map.location;

/**
 * One location fix; also what both LocationUtil copies read back from their saved last fix.
 */
public class LocationEntity {
    /**
     * Stays false unless the caller sets it.
     */
    private boolean locationOK;
    /**
     * Kept exactly as the caller's text; no format is parsed here.
     */
    private String locTime;
    /**
     * Latitude and longitude read 0.0 when they were never set.
     */
    private double latitude;
    private double longitude;
    /**
     * Country is written but has no getter here.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    /**
     * Full address text, separate from the province, city and district parts.
     */
    private String address;

    public void setLocationOK(boolean locationOK) {
        this.locationOK = locationOK;
    }

    public void setLocTime(String locTime) {
        this.locTime = locTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
