/*
 * Robolectric test that follows a theme from choice to use: it switches ThemeActivity's tabs,
 * clicks the fourth passcode theme, applies it from ThemePreview_Activity, and checks that the
 * saved preferences make a newly built PasscodeActivity show that theme's background and key
 * images. Two helpers handle the work that happens off the main thread. waitFor lets both real
 * time and looper time pass until a condition holds, and grid finds a tab page's GridView among
 * the attached fragments.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.karim.MaterialTabs;

@RunWith(AppTestRunner.class)
public class ThemeTest {

    /**
     * Polls up to 200 times: each round sleeps 50 ms of real time so background threads can
     * progress, then runs the main-looper tasks due within the next 250 ms. It returns after at
     * most about 10 s of real time and 50 s of looper time even if the condition never holds, so
     * callers assert the condition afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /**
     * Searches the attached fragments for an instance of page and takes its root view as the
     * GridView; a root of another type fails the cast, and no match throws AssertionError.
     */
    static GridView grid(ThemeActivity themes, Class<? extends Fragment> page) {
        for (Fragment f : themes.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (GridView) f.getView();
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** A passcode theme chosen in ThemeActivity and applied reskins the lock screen. */
    @Test
    public void appliedPasscodeThemeShowsOnLockScreen() throws Exception {
        // Zero-based position of the chosen theme: 3 is the fourth card, which the lock screen
        // check later expects as theme_4_bg.
        int n = 3;
        // visible() attaches the window, so the grids are laid out and getChildAt returns real
        // cards.
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().visible().get();
        MaterialTabs tabs = themes.findViewById(R.id.material_tabs);
        ViewPager pager = themes.findViewById(R.id.viewpager);
        assertEquals("Passcode", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Pattern", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Runs the pending main-looper work so the page change and tab selection take effect
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(AppConstants.patternScreens.length, grid(themes, PatternFragment.class).getCount());
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        GridView grid = grid(themes, PasscodeFragment.class);
        ImageView picture = grid.getChildAt(n).findViewById(R.id.img_displaycard);
        // The card image arrives asynchronously, so waitFor gives it time to load before the
        // click.
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        grid.performItemClick(grid.getChildAt(n), n, n);
        Intent preview = shadowOf(themes).getNextStartedActivity();
        assertEquals(ThemePreview_Activity.class.getName(), preview.getComponent().getClassName());

        Activity previewScreen = Robolectric.buildActivity(ThemePreview_Activity.class, preview).setup().get();
        previewScreen.findViewById(R.id.MatApply).performClick();
        // Waits until the preview is finishing before reading the preferences it wrote.
        waitFor(previewScreen::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Applying from the passcode tab stores lock type 123 and theme index 3.
        assertEquals(123, prefs.getInt("bg", 0));
        assertEquals(n, prefs.getInt("theme", -1));

        ShadowSettings.setCanDrawOverlays(true);
        // Built without extras, the lock screen takes its look from the saved preferences alone.
        Activity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        assertEquals(R.drawable.theme_4_bg,
                shadowOf(lock.findViewById(R.id.imgBg).getBackground()).getCreatedFromResId());
        // Eleven keys in the order digits 0 to 9, then back; the key at index i must use the image
        // in themeSelectorsD[i].
        int[] keys = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image, R.id.no_4_image,
                R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image, R.id.back_image};
        for (int i = 0; i < keys.length; i++) {
            ImageView key = lock.findViewById(keys[i]);
            assertEquals((int) AppConstants.themeSelectorsD[i], shadowOf(key.getDrawable()).getCreatedFromResId());
        }
    }
}
