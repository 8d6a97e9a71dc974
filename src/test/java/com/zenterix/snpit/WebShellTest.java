/*
 * Robolectric tests that start MainActivity through Host and check the web shell from the outside.
 * They cover the home page load with the "ScanAction" JavaScript bridge, the hidden action bar and
 * orange status bar, and the loading image driven by the WebViewClient's page callbacks. They also
 * cover how links are split between the WebView and outside apps, back navigation, and that
 * uncaught exceptions still reach an earlier default handler. Each test calls the activity's
 * client, download listener or back handling directly, then reads the intents it started through
 * ShadowActivity, with Host.PageWebView registered as a shadow for every test.
 */
package com.zenterix.snpit;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PageWebView.class)
public class WebShellTest {

    @Test
    public void startShowsTheHomePageWithBridgeStatusBarAndBugly() throws Exception {
        MainActivity activity = Host.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The app id read back from CrashReport shows Bugly was initialised while Host.start ran.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("https://m.app.example/", Host.lastUrl(activity));
        assertNotNull(Host.page(activity).getJavascriptInterface("ScanAction"));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(activity, R.color.colorOrange), activity.getWindow().getStatusBarColor());
        // The loading GIF is in place from the start but stays hidden until a page begins to load.
        assertNotNull(activity.loadingGifView.getDrawable());
        assertEquals(View.INVISIBLE, activity.loadingGifView.getVisibility());
    }

    @Test
    public void loadingImageShowsWhileAPageLoads() throws Exception {
        MainActivity activity = Host.start();
        WebView webView = Host.webView(activity);
        WebViewClient client = Host.page(activity).getWebViewClient();

        // The callbacks are called by hand, as the WebView would call them, to see the image shown
        // on start and hidden again on finish.
        client.onPageStarted(webView, "https://m.app.example/list", null);
        assertEquals(View.VISIBLE, activity.loadingGifView.getVisibility());
        client.onPageFinished(webView, "https://m.app.example/list");
        assertEquals(View.INVISIBLE, activity.loadingGifView.getVisibility());
    }

    @Test
    public void linksOpenTheirAppsAndOnlyHomeSiteLinksStayInTheWebView() throws Exception {
        MainActivity activity = Host.start();
        WebView webView = Host.webView(activity);
        WebViewClient client = Host.page(activity).getWebViewClient();
        ShadowActivity screen = shadowOf(activity);

        // true means the WebView does not load the URL itself: mailto goes to ACTION_SENDTO, tel
        // to ACTION_DIAL, and a file such as a PDF goes to ACTION_VIEW even on the home host, as
        // does an image on the second host.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:amy@app.example")));
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_SENDTO, "mailto:amy@app.example");
        client.shouldOverrideUrlLoading(webView, request("tel:10086"));
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_DIAL, "tel:10086");
        client.shouldOverrideUrlLoading(webView, request("https://m.app.example/static/file/a.pdf"));
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_VIEW, "https://m.app.example/static/file/a.pdf");
        client.shouldOverrideUrlLoading(webView, request("http://qiniu.app.example/b.jpg"));
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_VIEW, "http://qiniu.app.example/b.jpg");

        // A home-site page starts no intent and becomes the WebView's last loaded URL.
        client.shouldOverrideUrlLoading(webView, request("https://m.app.example/orders"));
        assertNull(screen.getNextStartedActivity());
        assertEquals("https://m.app.example/orders", Host.lastUrl(activity));
        // another site never gets the bridge: it opens in a browser
        client.shouldOverrideUrlLoading(webView, request("https://news.example/a"));
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_VIEW, "https://news.example/a");
        // Both overloads are exercised, since which one the WebView calls depends on the platform
        // version.
        client.shouldOverrideUrlLoading(webView, "https://news.example/b");
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_VIEW, "https://news.example/b");
        // Still the orders page, so neither outside link was loaded in the WebView.
        assertEquals("https://m.app.example/orders", Host.lastUrl(activity));

        // A download is handed to another app by ACTION_VIEW on its URL instead of being fetched
        // in the app.
        Host.page(activity).getDownloadListener().onDownloadStart("https://m.app.example/report.xls",
                "agent", "attachment", "application/vnd.ms-excel", 10);
        assertOpened(screen.getNextStartedActivity(), Intent.ACTION_VIEW, "https://m.app.example/report.xls");
    }

    @Test
    public void backGoesBackInTheWebViewElseLeaves() throws Exception {
        MainActivity activity = Host.start();
        // With history, back calls goBack once and keeps the activity; without it, goBack is not
        // called again (the count stays 1) and the activity finishes.
        Host.page(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, Host.page(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Host.page(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, Host.page(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionsGoOnToTheCrashReporter() throws Exception {
        // This handler is installed before Host.start so that whatever start installs finds it as
        // the previous default handler; reported.get(0) fails unless the exception is passed on to
        // it.
        final List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                reported.add(ex);
            }
        });
        try {
            Host.start();
            Thread failing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("broken");
                }
            });
            failing.start();
            // The uncaught handler runs on the failing thread before it dies, so after join the
            // list is filled.
            failing.join();
            assertEquals("broken", reported.get(0).getMessage());
        } finally {
            // Restores the earlier handler so later tests run without this test's handler or
            // whatever start installed.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * The data is compared as a Uri, so a URL parsed from the same string matches.
     */
    private static void assertOpened(Intent intent, String action, String url) {
        assertNotNull("nothing opened for " + url, intent);
        assertEquals(action, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * A main-frame GET with a user gesture, the shape of a tapped link, for the WebResourceRequest
     * overload of shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
