/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves with this
 * API: a device stand-in that asks no server. Each startLocation reports one fix, on the main
 * thread, to the listener set, taken from these Java system properties:
 *   amap.latitude   (default 39.9042)
 *   amap.longitude  (default 116.4074)
 *   amap.city       (default 北京市)
 *   amap.citycode   (default 010)
 * The city and its code are given only when the option asks for the address (the default).
 * Without the location permission the fix carries error code 12 and no place, as the SDK's does.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    /**
     * Each call reports one fix, and the option's mode and interval are ignored; the SDK by
     * default keeps locating every interval until stopLocation.
     */
    public void startLocation() {
        final AMapLocationListener listener = mListener;
        if (listener == null) {
            return;
        }
        final AMapLocation location = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    private AMapLocation locate() {
        boolean permitted = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            return new AMapLocation(ERROR_NO_PERMISSION, 0, 0, null, null);
        }
        double latitude = Double.parseDouble(System.getProperty("amap.latitude", "39.9042"));
        double longitude = Double.parseDouble(System.getProperty("amap.longitude", "116.4074"));
        if (!mOption.isNeedAddress()) {
            return new AMapLocation(0, latitude, longitude, null, null);
        }
        return new AMapLocation(0, latitude, longitude,
                System.getProperty("amap.city", "北京市"), System.getProperty("amap.citycode", "010"));
    }
}
