/*
 * Tests location requests made through the page bridge. setUp turns on the GPS provider in the
 * shadow LocationManager and sets the place name the shadow Geocoder returns. Each test calls
 * StartLocation or StartLocationAMap through Host.call and answers the permission request with
 * answer(). It then feeds a fix with simulateLocation and expects exactly one
 * javascript:locationCallBack( URL. assertReported also checks that the app stops listening after
 * that fix and clears isLocation. Other tests cover denial, mock fixes, leaving the screen and GPS
 * switched off.
 */
package com.zenterix.snpit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.PageWebView.class, Host.PlaceGeocoder.class})
public class LocationTest {
    // answer() and the tests that grant in advance use these three permissions, matching the three
    // results answer() passes back.
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        gps = shadowOf(manager);
        // GPS is on by default, and gpsOffAsksForTheLocationSettings turns it off itself.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This field is static, so every geocoder shadow returns this line and assertReported
        // compares the report's address with it.
        Host.PlaceGeocoder.place = "上海市黄浦区南京东路1号";
    }

    @Test
    public void tencentReportsOneFixAfterThePermissionIsGranted() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "StartLocation", "{}");
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertReported(activity, fix(31.2304, 121.4737, false));
    }

    @Test
    public void deniedPermissionIsNotAskedAgainAtOnceAndLocationCanStartAgain() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "StartLocation", "{}");
        ShadowActivity.PermissionsRequest asked = answer(activity, PackageManager.PERMISSION_DENIED);
        // A denial must not trigger a new request at once, so the last request is still the same
        // object.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        Host.call(activity, "StartLocation", "{}");
        // A second StartLocation must ask again, which shows up as a new request object.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void amapReportsOneFix() throws Exception {
        // Granting before the start means no request has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = Host.start();
        Host.call(activity, "StartLocationAMap", "{}");
        assertReported(activity, fix(39.9087, 116.3975, false));
    }

    @Test
    public void amapStartsOnceThePermissionIsGrantedAndRefusesAMockFix() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "StartLocationAMap", "{}");
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // A fix marked as mock must be dropped: no callback, isLocation false and no listener left
        // registered.
        gps.simulateLocation(fix(39.9087, 116.3975, true));
        Host.idle();
        assertFalse(Host.lastUrl(activity).startsWith("javascript:locationCallBack"));
        assertFalse(activity.isLocation);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void leavingTheScreenStopsTheRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<? extends Activity> screen = Host.launch();
        Host.call(screen.get(), "StartLocationAMap", "{}");
        // A listener must be registered while the request runs, so an empty list afterwards shows
        // that destroying the screen removed it.
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        Host.idle();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsOffAsksForTheLocationSettings() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Host.start();
        Host.call(activity, "StartLocation", "{}");
        assertEquals("系统检测到未开启GPS定位服务,请开启", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cancelling the settings screen returns to the activity. With GPS now on and the
        // permissions granted, the next call must go straight to a report.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Host.call(activity, "StartLocation", "{}");
        assertReported(activity, fix(31.2304, 121.4737, false));
    }

    /** The user answers the app's request for the location permission. */
    private static ShadowActivity.PermissionsRequest answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both location paths must include fine location in what they ask for.
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // The request's own code and names are passed back with one result per permission, which
        // assumes the app asked for three.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result, result});
        return asked;
    }

    private void assertReported(MainActivity activity, Location fix) throws Exception {
        gps.simulateLocation(fix);
        String url = Host.awaitUrl(activity, "javascript:locationCallBack(");
        // Cuts the JSON argument out of javascript:locationCallBack({...}) by dropping the prefix
        // and the final ')'.
        JSONObject report = new JSONObject(url.substring("javascript:locationCallBack(".length(), url.length() - 1));
        // The 1e-9 tolerance means the coordinates must pass through unrounded.
        assertEquals(fix.getLongitude(), report.getDouble("longitude"), 1e-9);
        assertEquals(fix.getLatitude(), report.getDouble("latitude"), 1e-9);
        assertEquals(Host.PlaceGeocoder.place, report.getString("address"));
        assertFalse(report.getString("time").isEmpty());
        // After one report the app must have removed its listener and cleared isLocation.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertFalse(activity.isLocation);
    }

    private static Location fix(double latitude, double longitude, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy 5 and the current time make a fresh fix, and setMock decides whether the app
        // must reject it.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        return fix;
    }
}
