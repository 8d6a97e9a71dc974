package com.zenterix.snpit;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android does it from the manifest's launcher intent, printing what the screen
 * then holds. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch().get();
        WebView web = (WebView) screen.findViewById(R.id.wbv);
        System.out.println("application: " + screen.getApplication().getClass().getName());
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("bridge ScanAction registered: " + (shadowOf(web).getJavascriptInterface("ScanAction") != null));
        System.out.println(String.format("status bar colour: #%08X", screen.getWindow().getStatusBarColor()));
        System.out.println("loading image shown: " + (screen.findViewById(R.id.image).getVisibility() == View.VISIBLE));
    }
}
