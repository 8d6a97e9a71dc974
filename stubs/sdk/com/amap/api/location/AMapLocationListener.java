/*
 * Stand-in for AMap's location SDK (the real one loads plug-in and native code and calls
 * fixed addresses, so it must not run here): what the client calls back with a result.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
