/*
 * Stand-in for Tencent's location SDK (the real one needs Android native code and a location
 * service that this host cannot reach): what the SDK calls back with fixes and status.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
