/*
 * Stand-in for Tencent's location SDK: a fix from the device's GPS with the address that
 * android.location.Geocoder found for it.
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation extends Location {
    private final String address;

    TencentLocation(Location fix, String address) {
        super(fix);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
