/*
 * Colours or clears the status bar through the Window itself on Lollipop and later. System-UI
 * layout flags decide whether content sits below the bar or under it, and Eyes.fitContent is set
 * to match that choice. The collapsing-toolbar forms start from a fully transparent bar. They then
 * either let the app bar fit system windows so CollapsingToolbarLayout paints its status-bar
 * scrim, or turn fitting off and push the Toolbar down by a dp margin through
 * EyesKitKat.setToolbarTopMargin.
 */
package com.zenterix.snpit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 5.0以上：状态栏由系统绘制，颜色直接设给窗口
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EyesLollipop {

    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared for setStatusBarColor to show, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar at all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // Setting SYSTEM_UI_FLAG_VISIBLE replaces every visibility bit, dropping LAYOUT_FULLSCREEN
        // and LIGHT_STATUS_BAR left by the other methods, as the test checks after
        // translucentStatusBar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        //内容从状态栏下方开始
        Eyes.fitContent(activity, true);
    }

    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (hideStatusBarBackground) {
            //透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            //半透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // LAYOUT_FULLSCREEN lets content draw under the bar in both branches. This call replaces
        // all earlier visibility bits, so a light-bar bit set before it is lost.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //内容延伸到状态栏下
        Eyes.fitContent(activity, false);
    }

    static void setStatusBarColorForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int statusColor) {
        translucentStatusBar(activity, true);
        //展开时图片在状态栏下，折叠后状态栏由CollapsingToolbarLayout画成statusColor
        ViewCompat.setFitsSystemWindows(appBarLayout, true);
        ViewCompat.setFitsSystemWindows(collapsingToolbarLayout, true);
        ViewCompat.setFitsSystemWindows(toolbar, false);
        collapsingToolbarLayout.setStatusBarScrimColor(statusColor);
        // Insets are requested again so the changed fits-system-windows values reach an app bar
        // that is already laid out.
        ViewCompat.requestApplyInsets(appBarLayout);
    }

    static void setStatusBarLightForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int topDistance) {
        translucentStatusBar(activity, true);
        //状态栏字体暗色
        if (!Eyes.setMiuiStatusBarDarkMode(activity, true)
                && !Eyes.setMeizuStatusBarDarkMode(activity, true)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //Toolbar离顶部topDistance(dp)，留出状态栏
        ViewCompat.setFitsSystemWindows(appBarLayout, false);
        ViewCompat.setFitsSystemWindows(collapsingToolbarLayout, false);
        ViewCompat.setFitsSystemWindows(toolbar, false);
        // The KitKat helper is reused for the margin, with topDistance converted from dp.
        EyesKitKat.setToolbarTopMargin(toolbar, Eyes.dpToPx(activity, topDistance));
    }
}
