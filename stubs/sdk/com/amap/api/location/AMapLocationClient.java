/*
 * Stand-in for AMap's location SDK (the real one loads plug-in and native code and calls
 * fixed addresses, so it must not run here). It does the device's and the service's part with
 * what the host has: fixes from Android's GPS provider, once when the option says so, a mock fix
 * refused unless the option allows it, the address from android.location.Geocoder, and every
 * result delivered to the listener on the main thread.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    static final int ERROR_NO_PERMISSION = 1;
    static final int ERROR_MOCK_LOCATION = 2;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.onceLocation) {
                stopLocation();
            }
            if (fix.isFromMockProvider() && !option.mockEnable) {
                deliver(new AMapLocation(ERROR_MOCK_LOCATION, "mock location refused"));
            } else {
                deliver(new AMapLocation(fix, addressOf(fix)));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new AMapLocation(ERROR_NO_PERMISSION, "location permission not granted"));
                }
            });
            return;
        }
        started = true;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0f,
                fixes, Looper.getMainLooper());
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(fixes);
        }
    }

    private void deliver(AMapLocation result) {
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private String addressOf(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoder service: the fix goes on without an address
        }
        return "";
    }
}
