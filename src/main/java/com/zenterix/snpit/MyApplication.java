/*
 * Starts Bugly crash reporting once when the app starts, using the application context with debug
 * output turned off.
 */
package com.zenterix.snpit;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
