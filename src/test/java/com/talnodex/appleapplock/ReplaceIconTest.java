/*
 * Tests icon replacement, where the app's launcher entry is swapped for a disguise. The settings
 * screen's Replace app icon entry opens the chooser, or the screen for the current disguise. A
 * choice enables exactly one launcher component: the PasscodeLauncher alias, NewActivity for
 * weather or New2Activity for calc. It also records "icon" in the "time" preferences.
 * openFromSettings asserts which screen was started and builds it from the recorded intent, and
 * assertLaunchers reads the enabled state of all three components.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.appleapplock.replaceAppIcon.Calculator;
import com.talnodex.appleapplock.replaceAppIcon.New2Activity;
import com.talnodex.appleapplock.replaceAppIcon.NewActivity;
import com.talnodex.appleapplock.replaceAppIcon.ReplaceAppIcon;
import com.talnodex.appleapplock.replaceAppIcon.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ReplaceIconTest {

    /**
     * Explicit enabled and disabled states are used because a component never set reports the
     * default state, which matches neither.
     */
    private static final int ON = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    private static final int OFF = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps Replace app icon in settings and returns the screen it opens, started from its intent. */
    private Activity openFromSettings(Class<? extends Activity> expected) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.txtReplaceAppIcon).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private void assertLaunchers(int passcode, int weather, int calc) {
        PackageManager pm = app.getPackageManager();
        // The alias has no class of its own, so it is named by package plus ".PasscodeLauncher".
        assertEquals(passcode, pm.getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + ".PasscodeLauncher")));
        assertEquals(weather, pm.getComponentEnabledSetting(new ComponentName(app, NewActivity.class)));
        assertEquals(calc, pm.getComponentEnabledSetting(new ComponentName(app, New2Activity.class)));
    }

    private String icon() {
        // Mode 0 is MODE_PRIVATE; the tests expect "calc", "weather" or "none" here.
        return app.getSharedPreferences("time", 0).getString("icon", null);
    }

    /** The chooser's calc icon switches the launcher to New2Activity; settings then opens Calculator. */
    @Test
    public void calcIconReplacesLauncher() {
        openFromSettings(ReplaceAppIcon.class).findViewById(R.id.calcIcon).performClick();
        assertLaunchers(OFF, OFF, ON);
        // With its launcher alias disabled, PasscodeActivity must still resolve from an explicit
        // intent.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, PasscodeActivity.class), 0));
        assertEquals("calc", icon());
        // With the calc disguise set, settings opens Calculator instead of the chooser.
        openFromSettings(Calculator.class);
    }

    /** Weather icon enables NewActivity; settings then opens Weather, whose app icon restores PasscodeActivity. */
    @Test
    public void weatherIconAndBack() {
        openFromSettings(ReplaceAppIcon.class).findViewById(R.id.weatherIcon).performClick();
        assertLaunchers(OFF, ON, OFF);
        assertEquals("weather", icon());
        // The Weather screen's app icon switches back to the PasscodeLauncher alias and resets
        // "icon" to "none".
        openFromSettings(Weather.class).findViewById(R.id.appIcon).performClick();
        assertLaunchers(ON, OFF, OFF);
        assertEquals("none", icon());
    }

    /** The replacement launcher entries open their own layouts. */
    @Test
    public void replacementLaunchersShowTheirLayouts() {
        assertEquals("Weather", firstText(Robolectric.buildActivity(NewActivity.class).setup().get()));
        assertEquals("Calculator", firstText(Robolectric.buildActivity(New2Activity.class).setup().get()));
    }

    private static String firstText(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Reads the first child of the layout's root view, which must be a TextView; any other
        // layout fails the cast.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
