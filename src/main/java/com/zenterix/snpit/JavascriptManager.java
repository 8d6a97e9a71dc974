/*
 * Static entry point taking a WebView; its body is empty and does nothing.
 */
package com.zenterix.snpit;

import android.webkit.WebView;

public class  JavascriptManager{
    public static void initJavascriptMethod(WebView webView) {
    }
}
