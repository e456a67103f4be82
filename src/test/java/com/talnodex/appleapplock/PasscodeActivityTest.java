/*
 * Drives the four-digit passcode screen by clicking its digit keys. The tests cover choosing and
 * confirming a new code, unlocking with a saved code, and what follows an unlock: MainActivity
 * opens, or the screen finishes when the lock service started it. Codes live in "passcode"
 * preferences as ints code0 to code3 plus isPasscodeSet. lockScreen stores 2580 there before
 * launching. enter clicks the digits, checks the resulting message, and then advances the main
 * looper one second so the message animation ends before the next entry.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.appleapplock.launcher.AppLoader;
import com.talnodex.appleapplock.service.UninstallService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppTestRunner.class)
public class PasscodeActivityTest {
    /**
     * Indexed by digit, so KEYS[d - '0'] maps the character '7' to no_7_image.
     */
    private static final int[] KEYS = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image,
            R.id.no_4_image, R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image};
    private static final int[] DOTS = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences the activity reads and writes, so tests can seed a code or
     * check what it saved.
     */
    private final SharedPreferences codes = app.getSharedPreferences("passcode", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The shadow MediaPlayer can only prepare a data source that has registered media info.
        // This registers the raw unlock sound with a 5000 ms duration, so that unlockSound can
        // report isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.unlock_sound)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private PasscodeActivity launch(Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so that clicks
        // reach the views.
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().visible().get();
    }

    private PasscodeActivity lockScreen(boolean fromService) {
        // Saves 2, 5, 8, 0 in order, so "2580" is the right code and "2581" differs only in its
        // last digit.
        codes.edit().putInt("code0", 2).putInt("code1", 5).putInt("code2", 8).putInt("code3", 0)
                .putBoolean("isPasscodeSet", true).commit();
        return launch(new Intent(app, PasscodeActivity.class)
                .putExtra("com.example.lockapp.isservice", fromService));
    }

    /** Clicks four keys, checks the message they leave, then lets the message animation end. */
    private void enter(PasscodeActivity a, String digits, int message) {
        for (char d : digits.toCharArray()) {
            // The failure message names the digit whose key is disabled at the moment it must be
            // clicked.
            assertTrue("key " + d + " disabled", a.findViewById(KEYS[d - '0']).isEnabled());
            a.findViewById(KEYS[d - '0']).performClick();
        }
        assertEquals(a.getString(message), text(a));
        // One second of main-looper time lets the message animation finish before keys are clicked
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen the lock screen opens next, waited for: it opens it once the app list has loaded. */
    private static String started(PasscodeActivity a) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        ThemeTest.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(PasscodeActivity a) {
        return ((TextView) a.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    private void assertDotsEmpty(PasscodeActivity a) {
        for (int id : DOTS) {
            ImageView dot = a.findViewById(id);
            // getCreatedFromResId gives the drawable resource each dot was made from;
            // R.drawable.dot is the empty state.
            assertEquals(R.drawable.dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    /** On first start the launcher screen chooses a passcode and saves it once confirmed. */
    @Test
    public void choosesPasscodeOnFirstStart() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent resolves to an alias whose targetActivity is PasscodeActivity.
        assertEquals(PasscodeActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.targetActivity);
        PasscodeActivity a = launch(launcher);
        assertEquals(a.getString(R.string.choose_passcode_string), text(a));
        enter(a, "1234", R.string.confirm_passcode_string);
        enter(a, "1234", R.string.saved_passcode_string);
        assertEquals(a.getString(R.string.locked_string), text(a));
        assertTrue(codes.getBoolean("isPasscodeSet", false));
        // Entering "1234" stores 1 to 4 as code0 to code3, one digit per key in order.
        for (int i = 0; i < 4; i++) assertEquals(i + 1, codes.getInt("code" + i, -1));
    }

    /** A confirmation that does not match saves nothing and starts the choice over. */
    @Test
    public void mismatchedConfirmStartsOver() {
        PasscodeActivity a = launch(new Intent(app, PasscodeActivity.class));
        enter(a, "1234", R.string.confirm_passcode_string);
        enter(a, "4321", R.string.no_match_passcode_string);
        assertEquals(a.getString(R.string.choose_passcode_string), text(a));
        // getAll being empty shows that nothing was written, not even isPasscodeSet.
        assertTrue(codes.getAll().isEmpty());
        enter(a, "9075", R.string.confirm_passcode_string);
        enter(a, "9075", R.string.saved_passcode_string);
        assertTrue(codes.getBoolean("isPasscodeSet", false));
        // For "9075", code0 holds the first digit 9 and code3 the last digit 5.
        assertEquals(9, codes.getInt("code0", -1));
        assertEquals(5, codes.getInt("code3", -1));
    }

    /** The saved passcode unlocks, plays the unlock sound and opens MainActivity. */
    @Test
    public void rightCodeOpensMainActivity() throws Exception {
        PasscodeActivity a = lockScreen(false);
        assertEquals(a.getString(R.string.locked_string), text(a));
        enter(a, "2580", R.string.granted_string);
        assertTrue(a.unlockSound.isPlaying());
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** Unlocking while the app list still loads leaves the screen free; MainActivity opens once it has loaded. */
    @Test
    public void unlockWhileAppsLoadKeepsScreenFree() throws Exception {
        // AsyncTasks now run inline on the calling thread, so any loading the activity starts
        // during setup has ended before the loaded flag is forced to false below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PasscodeActivity a = lockScreen(false);
        AppLoader.loaded = false;
        enter(a, "2580", R.string.granted_string);
        // While AppLoader.loaded is false, a granted code must not start anything yet.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once the flag is true, started() polls until MainActivity's start is recorded.
        AppLoader.loaded = true;
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** Started by the lock service, the right code just closes the lock screen. */
    @Test
    public void rightCodeFromServiceFinishes() {
        PasscodeActivity a = lockScreen(true);
        enter(a, "2580", R.string.granted_string);
        assertTrue(a.isFinishing());
        // Started by the service, a granted code closes the screen and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A wrong code is denied, the dots reset, and a retry with the right code unlocks. */
    @Test
    public void wrongCodeIsDeniedThenRetryWorks() throws Exception {
        PasscodeActivity a = lockScreen(false);
        enter(a, "2581", R.string.denied_string);
        assertEquals(a.getString(R.string.locked_string), text(a));
        assertDotsEmpty(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        enter(a, "2580", R.string.granted_string);
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** A new lock screen starts with an empty entry, whatever digits an earlier one got. */
    @Test
    public void newLockScreenStartsEmpty() {
        PasscodeActivity first = lockScreen(true);
        // Two digits go into the first screen. If they carried over, the new screen's entry would
        // read "2525" and be denied rather than granted.
        first.findViewById(KEYS[2]).performClick();
        first.findViewById(KEYS[5]).performClick();
        PasscodeActivity a = launch(first.getIntent());
        enter(a, "2580", R.string.granted_string);
    }

    /** While the lock screen is open, package broadcasts, which carry package: data, reach its receivers. */
    @Test
    public void lockScreenTakesPackageBroadcasts() {
        lockScreen(false);
        // The package: scheme matters because package broadcast receivers filter on that data
        // scheme.
        Uri pkg = Uri.parse("package:com.kiwi");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg));
        shadowOf(Looper.getMainLooper()).idle();
        // Adding and then removing the package together post exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        List<String> services = new ArrayList<>();
        // Drains every recorded service start, because more than one service may be started and
        // UninstallService need not come first.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) services.add(s.getComponent().getClassName());
        assertTrue(services.contains(UninstallService.class.getName()));
    }
}
