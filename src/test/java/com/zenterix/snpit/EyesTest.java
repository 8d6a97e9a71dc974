/*
 * Tests the status-bar helpers under Robolectric. Each test starts the app, builds a Toolbar
 * inside a CollapsingToolbarLayout inside an AppBarLayout, and reads window flags, system-UI bits,
 * the bar colour, scrims and the Toolbar's top margin after each call. The calls in a test run in
 * sequence on one window, so each assertion also checks that a call undid the state the previous
 * call left. The first two tests go through Eyes, and the KitKat test calls EyesKitKat directly.
 */
package com.zenterix.snpit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EyesTest {
    private MainActivity activity;
    private Window window;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsing;
    private Toolbar toolbar;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        window = activity.getWindow();
        appBar = new AppBarLayout(activity);
        collapsing = new CollapsingToolbarLayout(activity);
        toolbar = new Toolbar(activity);
        // CollapsingToolbarLayout.LayoutParams are margin params, which is what lets topMargin()
        // cast them.
        collapsing.addView(toolbar, new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        appBar.addView(collapsing);
    }

    @Test
    public void lollipopColoursTheBarOrLetsContentUnderIt() {
        // The one-argument form is expected to leave the translucent flag set and content laid out
        // full-screen.
        Eyes.translucentStatusBar(activity);
        assertTrue(flag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertTrue(ui(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));

        // Colouring the bar must clear both things the translucent call set: the flag and the
        // full-screen layout bit.
        Eyes.setStatusBarColor(activity, Color.RED);
        assertFalse(flag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertTrue(flag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
        assertEquals(Color.RED, window.getStatusBarColor());
        assertFalse(ui(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));

        Eyes.translucentStatusBar(activity, true);
        assertFalse(flag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue(ui(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));

        // setStatusBarLightMode is expected to set both the light-bar bit and the given colour.
        Eyes.setStatusBarLightMode(activity, Color.WHITE);
        assertTrue(ui(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        assertEquals(Color.WHITE, window.getStatusBarColor());
    }

    @Test
    public void lollipopCollapsingToolbarForms() {
        Eyes.setStatusBarColorForCollapsingToolbar(activity, appBar, collapsing, toolbar, Color.BLUE);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.BLUE, rgb(collapsing.getStatusBarScrim()));
        // The coloured form must make the app bar and the collapsing layout fit system windows
        // while the Toolbar does not.
        assertTrue(appBar.getFitsSystemWindows() && collapsing.getFitsSystemWindows());
        assertFalse(toolbar.getFitsSystemWindows());

        Eyes.setStatusBarLightForCollapsingToolbar(activity, appBar, collapsing, toolbar, 10);
        assertTrue(ui(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        // The light form must turn fitting off again, undoing the coloured form just before it.
        assertFalse(appBar.getFitsSystemWindows());
        assertEquals(Eyes.dpToPx(activity, 10), topMargin());
    }

    @Test
    public void kitKatPaintsItsOwnViewUnderATranslucentBar() {
        // The expected height comes from the same helper the code uses, so the test does not
        // depend on screen density.
        int barHeight = EyesKitKat.getStatusBarHeight(activity);
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View content = window.findViewById(Window.ID_ANDROID_CONTENT);

        EyesKitKat.setStatusBarColor(activity, Color.RED);
        assertTrue(flag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        View bar = decor.findViewWithTag(EyesKitKat.TAG_FAKE_STATUS_BAR_VIEW);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(barHeight, bar.getLayoutParams().height);
        // The padding is expected on the content view rather than on the decor view.
        assertEquals(barHeight, content.getPaddingTop());

        EyesKitKat.translucentStatusBar(activity);
        // The colour view must be removed, not just hidden, and the padding must be back to 0.
        assertNull(decor.findViewWithTag(EyesKitKat.TAG_FAKE_STATUS_BAR_VIEW));
        assertEquals(0, content.getPaddingTop());

        EyesKitKat.setStatusBarColorForCollapsingToolbar(activity, appBar, collapsing, toolbar, Color.BLUE);
        assertEquals(barHeight, topMargin());
        // On KitKat the colour goes to the content scrim, not to the status-bar scrim.
        assertEquals(Color.BLUE, rgb(collapsing.getContentScrim()));

        EyesKitKat.setStatusBarLightForCollapsingToolbar(activity, appBar, collapsing, toolbar, 30);
        assertEquals(Eyes.dpToPx(activity, 30), topMargin());
    }

    private boolean flag(int flag) {
        return (window.getAttributes().flags & flag) != 0;
    }

    private boolean ui(int flag) {
        return (window.getDecorView().getSystemUiVisibility() & flag) != 0;
    }

    /** The scrim's colour, whatever alpha the collapsing toolbar gives it while expanded. */
    private static int rgb(android.graphics.drawable.Drawable scrim) {
        // ORing Color.BLACK (0xFF000000) forces alpha to 255 and keeps the RGB bits; for example a
        // half-alpha blue 0x800000FF becomes 0xFF0000FF, which equals Color.BLUE.
        return ((ColorDrawable) scrim).getColor() | Color.BLACK;
    }

    private int topMargin() {
        return ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).topMargin;
    }
}
