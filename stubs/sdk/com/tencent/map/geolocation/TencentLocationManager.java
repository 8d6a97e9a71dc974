/*
 * Stand-in for Tencent's location SDK (the real one needs Android native code and a location
 * service that this host cannot reach). It does the device's and the service's part with what
 * the host has: fixes from Android's GPS provider at the request's interval, the address from
 * android.location.Geocoder, delivered on the main thread with error 0. Coordinates are
 * reported as the provider gives them, whatever the coordinate type.
 */
package com.tencent.map.geolocation;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    static final int ERROR_NO_PERMISSION = 1;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> requests = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        // fixes keep the provider's coordinates
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(null, ERROR_NO_PERMISSION, "location permission not granted");
                }
            });
            return ERROR_NO_PERMISSION;
        }
        LocationListener fixes = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                listener.onLocationChanged(new TencentLocation(fix, addressOf(fix)), 0, "OK");
            }
        };
        requests.put(listener, fixes);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                fixes, Looper.getMainLooper());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener fixes = requests.remove(listener);
        if (fixes != null) {
            locationManager.removeUpdates(fixes);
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
