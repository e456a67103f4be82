/*
 * Robolectric tests that open SettingActivity, tap its toggles and text rows, and check what each
 * tap leaves behind: values in the "time" preferences, the enabled state of the PasscodeLauncher
 * component, intents started with startActivity or startService, the device admin state and
 * toasts. Each test starts from Robolectric's fresh application state, so preferences written in
 * one test do not reach another. Within a test, open() builds a new activity instance whose views
 * are filled from whatever earlier taps saved. Started intents are read with
 * getNextStartedActivity, which removes each one from the queue, so each tap is checked against
 * its own intent.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnodex.appleapplock.receiver.MyAdmin;
import com.talnodex.appleapplock.service.UninstallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences file "time" (mode 0, private), where the assertions below read back the switches
     * and the hidden and prevent flags that SettingActivity writes.
     */
    private final SharedPreferences time = app.getSharedPreferences("time", 0);

    private SettingActivity open() {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // click listeners and restored toggle states are in place; each call yields a new
        // instance.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static ToggleButton toggle(SettingActivity a, int id) {
        // The generic findViewById casts to ToggleButton; an id missing from the layout gives
        // null, and the test then fails with a NullPointerException at first use.
        return a.findViewById(id);
    }

    private int passcodeState() {
        // Reads the enabled setting of the component named <package>.PasscodeLauncher; it stays
        // COMPONENT_ENABLED_STATE_DEFAULT until code sets it, so the DISABLED and ENABLED asserts
        // prove SettingActivity set it explicitly.
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, app.getPackageName() + ".PasscodeLauncher"));
    }

    /** Toggles start at their defaults, tapping saves them, a new screen shows them saved; hide icon. */
    @Test
    public void togglesAreSavedRestoredAndHideIconDisablesLauncher() {
        // ids and keys are parallel: index i pairs a toggle with the preference key it writes, for
        // example index 2 is toggleButtonSound with soundEnable.
        int[] ids = {R.id.toggleButtonEnableLock, R.id.toggleButtonAppReminder,
                R.id.toggleButtonSound, R.id.toggleButtonVibration};
        String[] keys = {"lockEnable", "newAppReminder", "soundEnable", "vibrationEnable"};
        SettingActivity a = open();
        // Hide app icon is the one toggle that starts off; the loop checks that the other four
        // start on.
        assertFalse(toggle(a, R.id.toggleButtonHideAppIcon).isChecked());
        for (int i = 0; i < ids.length; i++) {
            assertTrue(keys[i], toggle(a, ids[i]).isChecked());
            toggle(a, ids[i]).performClick();
            // The fallback true means an unset key would also fail, so this proves the tap wrote
            // false rather than leaving the key missing.
            assertFalse(keys[i], time.getBoolean(keys[i], true));
        }
        toggle(a, R.id.toggleButtonHideAppIcon).performClick();
        assertTrue(time.getBoolean("hidden", false));
        // Hiding the icon disables the launcher component as well as saving hidden=true.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, passcodeState());

        // A second instance shows what the first one saved: all four toggles off and hide icon on.
        SettingActivity again = open();
        for (int id : ids) assertFalse(toggle(again, id).isChecked());
        assertTrue(toggle(again, R.id.toggleButtonHideAppIcon).isChecked());
        toggle(again, R.id.toggleButtonHideAppIcon).performClick();
        assertFalse(time.getBoolean("hidden", true));
        // Showing the icon again sets ENABLED explicitly, not the default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, passcodeState());
    }

    /** With a passcode lock, change password opens a lock screen that asks for a new passcode, icon hidden or not. */
    @Test
    public void changePasswordAsksForNewPasscode() {
        // Lock type 123 in the default preferences marks a passcode lock.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("bg", 123).commit();
        // A passcode already exists: isPasscodeSet is true and the digits 1, 2, 3, 4 are stored as
        // code0 to code3.
        app.getSharedPreferences("passcode", 0).edit().putBoolean("isPasscodeSet", true)
                .putInt("code0", 1).putInt("code1", 2).putInt("code2", 3).putInt("code3", 4).commit();
        SettingActivity settings = open();
        // Hiding the icon first checks that change password still opens the lock screen while the
        // launcher component is disabled.
        toggle(settings, R.id.toggleButtonHideAppIcon).performClick();
        // From here, startActivity throws ActivityNotFoundException for an intent that no declared
        // activity resolves, so the next start also proves PasscodeActivity is in the manifest.
        shadowOf(app).checkActivities(true);
        // Makes Settings.canDrawOverlays return true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.txtChangePassword).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("change_passcode", false));

        // The lock screen is built from the intent that was actually started, so it receives
        // change_passcode=true.
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class, next).setup().get();
        TextView message = lock.findViewById(R.id.passcode_message_textview);
        // Even with a passcode already set, the change flag makes the screen ask the user to
        // choose a new one.
        assertEquals(lock.getString(R.string.choose_passcode_string), message.getText().toString());
    }

    /** No lock type saved means passcode (saved as "bg" 123); "bg" 2 opens the pattern screen. */
    @Test
    public void changePasswordFollowsLockType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SettingActivity a = open();
        // Nothing is saved under "bg" yet, so this tap takes the default path.
        a.findViewById(R.id.txtChangePassword).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("change_passcode", false));
        // With a fallback of 0, reading 123 shows that the passcode type was written to the
        // preferences, not only assumed.
        assertEquals(123, prefs.getInt("bg", 0));

        // The tap reuses the same activity instance, so the lock type is read again on each tap,
        // and changing the preference alone changes which screen opens.
        prefs.edit().putInt("bg", 2).commit();
        a.findViewById(R.id.txtChangePassword).performClick();
        assertEquals(InsertPatternActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** First tap requests device admin for MyAdmin, the second removes the admin. */
    @Test
    public void preventUninstallRequestsThenRemovesAdmin() {
        // Component of the MyAdmin receiver, compared with the admin extra of the request intent.
        ComponentName admin = new ComponentName(app, MyAdmin.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        SettingActivity a = open();
        a.findViewById(R.id.txtPreventUninstallation).performClick();
        // Read from the activity's own shadow, because the activity itself starts the admin
        // request.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The prevent flag is saved as soon as the request is sent, before any admin is granted.
        assertTrue(time.getBoolean("prevent", false));

        // Simulates the user accepting the request, so the next tap takes the removal branch.
        shadowOf(dpm).setActiveAdmin(admin);
        a.findViewById(R.id.txtPreventUninstallation).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(time.getBoolean("prevent", true));
    }

    /** A package removal reaches the manifest's UninstallReceiver, which starts the watchdog. */
    @Test
    public void packageRemovedStartsUninstallService() {
        // Robolectric registers manifest receivers by action only (<data> is dropped), so no data here.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
        // The broadcast is queued on the main looper; idling the looper runs the receiver, which
        // starts the service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UninstallService.class.getName(), started.getComponent().getClassName());
    }

    /** Share chooser with the store link; rate us opens the market, or toasts when no store. */
    @Test
    public void shareAndRateUs() {
        SettingActivity a = open();
        a.findViewById(R.id.txtShareApp).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text only has to end in a space followed by the store URL, so any message may come
        // before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + AppConstants.playStoreUrl));

        a.findViewById(R.id.txtRateus).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI uses this app's own package name as its id.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());

        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.txtRateus).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
