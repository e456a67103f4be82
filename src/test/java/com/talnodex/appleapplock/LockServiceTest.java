/*
 * Runs the running-app lock service end to end and checks when it opens the lock screen. The test
 * saves a locked package set in default preferences, starts the service through
 * StartServiceReceiver, and then fakes which app is in front by adding shadow usage stats.
 * promptAfterUsing adds one usage record and then polls for a started activity. Each call must
 * pass a larger order than the one before, so that its package is the most recently used. The
 * checks run in sequence and share the service and the "time" preferences flag lockEnable.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talnodex.appleapplock.receiver.StartServiceReceiver;
import com.talnodex.appleapplock.service.RetriveRunningAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Set;

@RunWith(AppTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the package in front (last used after the earlier ones) and waits (bounded) for a lock screen. */
    private Intent promptAfterUsing(String pkg, long order, int tenths) throws InterruptedException {
        // The record spans time zero to Long.MAX_VALUE, so it overlaps any window the service
        // queries. lastTimeUsed is the order, so calls with orders 1, 2, 3 and 4 put each new
        // package in front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(order).build());
        Intent started = null;
        // Polls every 100 ms up to tenths times, so 10 waits about a second and 50 about five. The
        // loop stops at the first started activity and returns null if none appears.
        for (int i = 0; i < tenths && started == null; i++) {
            Thread.sleep(100);
            // getNextStartedActivity removes the intent it returns, so a later poll cannot see the
            // same lock screen again.
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** A locked app coming to the front opens the lock screen; an unlocked one, the lock off or a stopped service: none. */
    @Test
    public void lockServicePromptsForLockedAppInFront() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("locked_packages_set", Set.of("org.example.bank", "org.example.mail")).commit();
        SharedPreferences time = app.getSharedPreferences("time", Context.MODE_PRIVATE);
        // The receiver starts the service. Idling the main looper delivers the broadcast, so the
        // service start is recorded for getNextStartedService below.
        app.sendBroadcast(new Intent("com.example.lockapp.receiver").setClass(app, StartServiceReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded start is only an intent, so the service is built from it and its create and
        // start command are run here.
        ServiceController<RetriveRunningAppService> service = Robolectric.buildService(
                RetriveRunningAppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Maps is not in the locked set, so no lock screen may open within a second.
        assertNull(promptAfterUsing("org.example.maps", 1, 10));
        // With lockEnable false, the locked bank app coming to the front must not prompt.
        time.edit().putBoolean("lockEnable", false).commit();
        assertNull(promptAfterUsing("org.example.bank", 2, 10));
        time.edit().putBoolean("lockEnable", true).commit();
        // A prompt is expected here, so the wait is longer; the null checks only need to cover
        // about a second.
        Intent lock = promptAfterUsing("org.example.mail", 3, 50);
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        // This extra marks the lock screen as opened by the service; PasscodeActivity then
        // finishes on the right code instead of opening MainActivity.
        assertTrue(lock.getBooleanExtra("com.example.lockapp.isservice", false));

        service.destroy();
        // Bank is locked and comes to the front with order 4, but the destroyed service must no
        // longer prompt.
        assertNull(promptAfterUsing("org.example.bank", 4, 10));
    }
}
