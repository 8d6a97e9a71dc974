package com.zenterix.snpit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and talks to it as the page's JavaScript does. */
final class Host {

    /** The WebView as the page sees it: every URL the app loads and the page's title. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();
        String title;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }
    }

    /** The geocoding service: names the place set here, wherever the fix is. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static String place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(java.util.Locale.CHINA);
            address.setAddressLine(0, place);
            return Collections.singletonList(address);
        }
    }

    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launch).setup();
    }

    static MainActivity start() throws ClassNotFoundException {
        return (MainActivity) launch().get();
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wbv);
    }

    static PageWebView page(Activity activity) {
        return (PageWebView) Shadow.extract(webView(activity));
    }

    static String lastUrl(Activity activity) {
        return page(activity).getLastLoadedUrl();
    }

    /** Calls the bridge ScanAction as the page does; only methods the page may call are reachable. */
    static void call(Activity activity, String method, String json) throws Exception {
        Object bridge = page(activity).getJavascriptInterface("ScanAction");
        Method m = bridge.getClass().getMethod(method, String.class);
        assertTrue(method + " is not exposed to the page", m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, json);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app loads a URL starting with prefix, which it returns. */
    static String awaitUrl(Activity activity, String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (String url : page(activity).loaded) {
                if (url.startsWith(prefix)) {
                    return url;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " in " + page(activity).loaded);
    }
}
