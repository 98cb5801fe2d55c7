// Stand-in for the AMap location SDK: the outcome of a fix; error code 0 means success.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    /** No enabled provider had a location, or the location permission is missing. */
    public static final int ERROR_CODE_NO_FIX = 1;

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
