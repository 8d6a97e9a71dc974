/*
 * Tests the stored login. saveUserInformation through the bridge stores a name and password, and
 * the next start loads the automatic-login page. When that page finishes with the title
 * automaticLogin, the app calls javascript:automaticLogin with the stored pair as JSON. The tests
 * also require the expected host over https, and expect logout or incomplete input to leave the
 * next start at the home page.
 */
package com.zenterix.snpit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PageWebView.class)
public class LoginTest {

    @Test
    public void savedLoginLogsInAutomaticallyOnTheNextStart() throws Exception {
        // The password holds '@' and a space to check that it reaches the page unchanged inside
        // the JSON.
        Host.call(Host.start(), "saveUserInformation", "{\"userName\":\"amy\",\"userPsd\":\"p@ss word\"}");

        MainActivity next = Host.start();
        assertEquals("https://m.app.example/automaticLogin", Host.lastUrl(next));
        // The title is set by hand because the shadow WebView returns this field, and
        // onPageFinished is called directly as the WebView would call it.
        Host.page(next).title = "automaticLogin";
        Host.page(next).getWebViewClient().onPageFinished(Host.webView(next), "https://m.app.example/automaticLogin");
        Host.idle();
        assertEquals("javascript:automaticLogin({\"name\":\"amy\",\"psd\":\"p@ss word\"})", Host.lastUrl(next));
    }

    @Test
    public void automaticLoginPageElsewhereOrOverPlainHttpGetsNoPassword() throws Exception {
        Host.call(Host.start(), "saveUserInformation", "{\"userName\":\"amy\",\"userPsd\":\"secret\"}");
        MainActivity next = Host.start();
        Host.page(next).title = "automaticLogin";
        // One page is on another host over https and one is on the right host over plain http;
        // neither may receive the password.
        Host.page(next).getWebViewClient().onPageFinished(Host.webView(next), "https://evil.example/automaticLogin");
        Host.page(next).getWebViewClient().onPageFinished(Host.webView(next), "http://m.app.example/automaticLogin");
        Host.idle();
        assertFalse(Host.lastUrl(next).startsWith("javascript:automaticLogin"));
    }

    @Test
    public void logoutForgetsTheLogin() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "saveUserInformation", "{\"userName\":\"amy\",\"userPsd\":\"secret\"}");
        Host.call(activity, "logoutAccount", "{}");
        assertEquals("https://m.app.example/", Host.lastUrl(Host.start()));
    }

    @Test
    public void loginWithAFieldMissingStoresNothing() throws Exception {
        Host.call(Host.start(), "saveUserInformation", "{\"userName\":\"amy\"}");
        assertEquals("https://m.app.example/", Host.lastUrl(Host.start()));
    }
}
