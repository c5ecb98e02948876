/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves with this
 * API. One fix: an android.location.Location with the city, its code and an error code (0 = a
 * fix; 12 = no location permission, as the SDK numbers it).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int mErrorCode;
    private final String mCity;
    private final String mCityCode;

    AMapLocation(int errorCode, double latitude, double longitude, String city, String cityCode) {
        super("lbs");
        mErrorCode = errorCode;
        setLatitude(latitude);
        setLongitude(longitude);
        mCity = city;
        mCityCode = cityCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
