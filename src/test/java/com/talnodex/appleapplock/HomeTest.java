/*
 * Robolectric tests for the home screen's entries and for reaching the lock screen by dialing a
 * code. next reads the next intent an activity has started. dial sends the outgoing-call broadcast
 * with the number as its starting result data and returns whatever the final receiver sees, so
 * null means the app's receiver cancelled the call. A hidden flag in the time preferences keeps
 * Empty from opening the lock screen.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The home screen reaches app locking, themes and settings; back opens the exit screen. */
    @Test
    public void homeScreenEntries() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.txtLockApps).performClick();
        assertEquals(AppListActivity.class.getName(), next(a));
        a.findViewById(R.id.txtThemes).performClick();
        assertEquals(ThemeActivity.class.getName(), next(a));
        a.findViewById(R.id.txtSettings).performClick();
        assertEquals(SettingActivity.class.getName(), next(a));
        // Back is sent as a down and an up key event, as a device would send it, so onBackPressed
        // is reached through the normal key path.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BackActivity.class.getName(), next(a));
        // The home screen finishes itself after opening the exit screen.
        assertTrue(a.isFinishing());
    }

    /** Sends NEW_OUTGOING_CALL as the system does and returns the number the call proceeds with. */
    private String dial(String number) {
        // An array lets the anonymous receiver store the result; unset tells a receiver that never
        // ran apart from a null result.
        String[] result = {"unset"};
        // The number is also the starting result data; the app's receivers may change or clear it
        // before the final receiver given here runs.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                        .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** Dialing #777 cancels the call and opens Empty, which opens the lock screen. */
    @Test
    public void dialing777OpensLockScreen() {
        // A null result means the call was cancelled.
        assertNull(dial("#777"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Empty.class.getName(), started.getComponent().getClassName());
        Empty e = Robolectric.buildActivity(Empty.class, started).setup().get();
        assertEquals(PasscodeActivity.class.getName(), next(e));
        assertTrue(e.isFinishing());
    }

    /** Another number is dialed untouched; with "hidden" set Empty opens nothing. */
    @Test
    public void otherNumberOrHiddenOpensNothing() {
        assertEquals("12345", dial("12345"));
        assertNull(shadowOf(app).getNextStartedActivity());
        app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putBoolean("hidden", true).commit();
        // With hidden set, Empty is built without an intent and starts no activity.
        Empty e = Robolectric.buildActivity(Empty.class).setup().get();
        assertNull(shadowOf(e).getNextStartedActivity());
    }
}
