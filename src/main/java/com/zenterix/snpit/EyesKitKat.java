/*
 * Makes the status bar translucent on KitKat and paints colour under it with a tagged View added
 * to the decor view. Because the view is found again by its tag, repeated calls reuse one view.
 * setStatusBarColor adds or recolours that view and pads the content down by the bar height
 * through Eyes.setPaddingTop. translucentStatusBar removes the view and sets the padding back to
 * 0. The collapsing-toolbar forms first go translucent, then push the Toolbar down with a top
 * margin: the bar height for a coloured bar, or a dp distance for a light one.
 */
package com.zenterix.snpit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 4.4：系统不能给状态栏上色，状态栏设为半透明，颜色由应用自己的View画在它下面
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class EyesKitKat {

    /**
     * setStatusBarColor and translucentStatusBar both look the colour view up by this tag, so it
     * must stay the same value in both.
     */
    static final String TAG_FAKE_STATUS_BAR_VIEW = "statusBarView";

    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // The lookup by tag keeps a second call from stacking another view, so it only recolours
        // the existing one. The view's height is fixed only when it is first created.
        View statusBarView = decorView.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (statusBarView == null) {
            //状态栏下方的色块
            statusBarView = new View(activity);
            statusBarView.setTag(TAG_FAKE_STATUS_BAR_VIEW);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight, Gravity.TOP);
            decorView.addView(statusBarView, params);
        }
        statusBarView.setBackgroundColor(statusColor);
        //内容从色块下方开始
        Eyes.setPaddingTop(activity, statusBarHeight);
    }

    static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //去掉色块，内容延伸到状态栏下
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = decorView.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (statusBarView != null) {
            decorView.removeView(statusBarView);
        }
        Eyes.setPaddingTop(activity, 0);
    }

    static void setStatusBarColorForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int statusColor) {
        // Starting from the translucent state removes any colour view and content padding left by
        // setStatusBarColor before the Toolbar is placed.
        translucentStatusBar(activity);
        //Toolbar留出状态栏，折叠后Toolbar和它上方的状态栏一起画成statusColor
        ViewCompat.setFitsSystemWindows(appBarLayout, false);
        ViewCompat.setFitsSystemWindows(collapsingToolbarLayout, false);
        // With fits-system-windows off, nothing else keeps the Toolbar clear of the bar, so a top
        // margin of one status-bar height does it.
        setToolbarTopMargin(toolbar, getStatusBarHeight(activity));
        collapsingToolbarLayout.setContentScrimColor(statusColor);
    }

    static void setStatusBarLightForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                      CollapsingToolbarLayout collapsingToolbarLayout,
                                                      Toolbar toolbar, int topDistance) {
        translucentStatusBar(activity);
        //4.4只有MIUI和Flyme能把状态栏字体设成暗色
        if (!Eyes.setMiuiStatusBarDarkMode(activity, true)) {
            Eyes.setMeizuStatusBarDarkMode(activity, true);
        }
        ViewCompat.setFitsSystemWindows(appBarLayout, false);
        ViewCompat.setFitsSystemWindows(collapsingToolbarLayout, false);
        // topDistance is in dp and is converted to pixels here; for example 30 becomes
        // Eyes.dpToPx(activity, 30), as the test checks.
        setToolbarTopMargin(toolbar, Eyes.dpToPx(activity, topDistance));
    }

    static void setToolbarTopMargin(Toolbar toolbar, int topMargin) {
        // The cast needs the Toolbar's parent to give it margin layout params. setLayoutParams is
        // called again so the changed margin triggers a new layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = topMargin;
        toolbar.setLayoutParams(params);
    }

    static int getStatusBarHeight(Activity activity) {
        // Reads the platform dimen status_bar_height by name. If it is absent, getIdentifier
        // returns 0 and getDimensionPixelSize then throws Resources.NotFoundException.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resId);
    }
}
