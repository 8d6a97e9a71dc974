/*
 * Static helpers that change the status bar and the activity's content view. The public entry
 * points choose by SDK level, sending Lollipop and newer to EyesLollipop and KitKat to EyesKitKat,
 * and do nothing below KitKat. setStatusBarLightMode tries the MIUI and then the Meizu reflection
 * hooks for dark status-bar icons. If neither succeeds, it uses the standard light-status-bar flag
 * on Marshmallow and newer, with fitContent keeping the content out from under the bar.
 */
package com.zenterix.snpit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Eyes {

    /**
     * Scales by the display density and truncates; for example, 10.5dp at density 3.0 gives 31.5,
     * which is returned as 31.
     */
    static int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * All four paddings are replaced, so any existing left, right or bottom padding of the content
     * frame is reset to 0.
     */
    static void setPaddingTop(Activity activity, int paddingTop) {
        ViewGroup contentView = activity.getWindow().findViewById(android.R.id.content);
        contentView.setPadding(0, paddingTop, 0, 0);
    }

    static void fitContent(Activity activity, boolean fitSystemWindows) {
        ViewGroup mContentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // Only the first child of the content frame, the root of the activity's layout, is
        // changed; before setContentView there is no child and nothing happens.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, fitSystemWindows);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // Class.forName throws on systems without this class before any window flag is
            // touched, so false is returned with the window unchanged; a failure at a later lookup
            // returns false with the flags below already applied.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            //绘制状态栏背景，取消半透明并使用暗色字体
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //设置或清除黑色字体
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean setMeizuStatusBarDarkMode(Activity activity, boolean darkmode) {
        try {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag constant is static, hence the null target, while meizuFlags is read from
            // the window's current attributes; with a bit of 4 and flags of 1, enabling gives 5
            // and disabling turns 5 back into 1.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(localLayoutParams);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(localLayoutParams, value);
            // Changes to the attributes object only take effect once they are written back to the
            // window.
            activity.getWindow().setAttributes(localLayoutParams);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 修改状态栏颜色，适用于4.4以上版本
     *
     * @param colorId 颜色
     */

    public static void setStatusBarColor(Activity activity, int colorId) {
        // Below KitKat no branch matches and the call does nothing; the collapsing-toolbar methods
        // and translucentStatusBar use the same split.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            EyesLollipop.setStatusBarColor(activity, colorId);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            EyesKitKat.setStatusBarColor(activity, colorId);
        }
    }

    /**
     * 修改状态栏颜色，适用于4.4以上版本
     *
     * @param colorId 颜色
     */

    public static void setStatusBarColorForCollapsingToolbar(@NonNull Activity activity,
                                                             AppBarLayout appBarLayout,
                                                             CollapsingToolbarLayout collapsingToolbarLayout, Toolbar toolbar,
                                                             @ColorInt int colorId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            EyesLollipop.setStatusBarColorForCollapsingToolbar(activity, appBarLayout, collapsingToolbarLayout, toolbar, colorId);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            EyesKitKat.setStatusBarColorForCollapsingToolbar(activity, appBarLayout, collapsingToolbarLayout, toolbar, colorId);
        }
    }

    public static void setStatusBarLightForCollapsingToolbar(Activity activity, AppBarLayout appBarLayout,
                                                             CollapsingToolbarLayout collapsingToolbarLayout, Toolbar toolbar, int topDistance) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            EyesLollipop.setStatusBarLightForCollapsingToolbar(activity, appBarLayout, collapsingToolbarLayout, toolbar, topDistance);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            EyesKitKat.setStatusBarLightForCollapsingToolbar(activity, appBarLayout, collapsingToolbarLayout, toolbar, topDistance);
        }
    }

    /**
     * 设置亮色调状态栏（字体颜色）,适用于4.4以上版本
     */
    public static void setStatusBarLightMode(Activity activity, int topColor) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        boolean result = false;

        // MIUI is tried first, Meizu only if MIUI fails, and the generic path only if both fail,
        // because a successful vendor hook returns early.
        if (setMiuiStatusBarDarkMode(activity, true)) {
            result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On KitKat the color goes through setStatusBarColor, which reaches EyesKitKat,
                // since Window.setStatusBarColor needs Lollipop.
                activity.getWindow().setStatusBarColor(topColor);
            } else {
                setStatusBarColor(activity, topColor);
            }
        } else if (setMeizuStatusBarDarkMode(activity, true)) {
            result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(topColor);
            } else {
                setStatusBarColor(activity, topColor);
            }
        }

        if(result)
            return;

        // Without a vendor hook, dark status-bar text needs Marshmallow, so such devices on KitKat
        // through Lollipop keep their bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏内字符为暗色

            activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |       //设置状态栏字符为暗色
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//布局延伸到状态栏下

            activity.getWindow().setStatusBarColor(topColor);//设置状态栏背景色

            // The layout now extends beneath the status bar, so the first content child is set to
            // fit system windows to stay clear of it.
            fitContent(activity, true);
        }
    }

    public static void translucentStatusBar(Activity activity) {
        translucentStatusBar(activity, false);
    }

    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            EyesLollipop.translucentStatusBar(activity, hideStatusBarBackground);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The KitKat branch takes no hideStatusBarBackground argument, so that choice only
            // affects Lollipop and newer.
            EyesKitKat.translucentStatusBar(activity);
        }
    }

}
