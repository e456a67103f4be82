/*
 * Tests push registration and push notifications against the local server that ServerRule starts
 * for each test. Connectivity is toggled through the shadow ConnectivityManager. register runs
 * RegistrationIntentService's handler, waits for the AsyncTask pool and idles the main looper, so
 * that server calls and their main-thread callbacks have finished before the asserts. notify runs
 * GCMNotificationIntentService and returns notification id 0. The tests read shared state:
 * device_token in default preferences, "gm" in the package-named preferences, and
 * AppServer.registrations, which ServerRule clears.
 */
package com.talnodex.appleapplock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.talnodex.appleapplock.gcm_notification.GCMNotificationIntentService;
import com.talnodex.appleapplock.gcm_notification.InstanceIdListenerService;
import com.talnodex.appleapplock.gcm_notification.RegistrationIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import stubs.server.AppServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * The rule starts the server and repoints the server URL before each test, and restores both
     * after it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void awaitAsyncTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls up to 200 times at 50 ms, about ten seconds, until the completed count reaches the
        // task count. On timeout it returns quietly and leaves the asserts to fail.
        for (int i = 0; i < 200 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) Thread.sleep(50);
    }

    private void register(Intent start) throws InterruptedException {
        // handleIntent runs the service's intent handling on the test thread; work it hands to
        // AsyncTasks is awaited next.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        awaitAsyncTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notify(Intent push) {
        Robolectric.buildIntentService(GCMNotificationIntentService.class, push).create().handleIntent();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** A token refresh runs registration: a new token cached, sent once with "gm" 1, completion broadcast. */
    @Test
    public void registrationSendsCachedTokenOnce() throws Exception {
        ServerRule.network(true);
        // The seeded "stale" token lets the test see that registration replaced it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_token", "stale").commit();
        List<Intent> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { completed.add(intent); }
        }, new IntentFilter("registrationComplete"));

        // onTokenRefresh only records a start of RegistrationIntentService; the test runs that
        // start itself below.
        Robolectric.buildService(InstanceIdListenerService.class).create().get().onTokenRefresh();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        register(start);

        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null);
        assertNotNull(token);
        assertNotEquals("stale", token);
        assertEquals(1, AppServer.registrations.size());
        Map<String, String> form = AppServer.registrations.get(0);
        assertEquals(app.getString(R.string.app_name), form.get("app_name"));
        assertEquals(app.getPackageName(), form.get("package_name"));
        assertEquals(token, form.get("device_token"));
        // "gm" becomes "1" only after a successful send.
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", null));
        assertEquals(1, completed.size());

        // A second run with the same start intent must not send again, so the server still holds
        // one registration.
        register(start);
        assertEquals(1, AppServer.registrations.size());
    }

    /** With no network nothing is sent and "gm" stays "0"; a later online run sends. */
    @Test
    public void offlineRegistrationIsRetriedOnline() throws Exception {
        Intent start = new Intent(app, RegistrationIntentService.class);
        ServerRule.network(false);
        register(start);
        assertEquals(0, AppServer.registrations.size());
        // An offline run leaves "gm" at "0" and sends nothing, so the later online run still
        // sends.
        assertEquals("0", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", null));
        ServerRule.network(true);
        register(start);
        assertEquals(1, AppServer.registrations.size());
    }

    /** An image that cannot be fetched leaves the picture out, and the notification is still posted. */
    @Test
    public void pushWithUnreachableImageStillNotifies() {
        Intent push = new Intent(app, GCMNotificationIntentService.class).putExtra("message", "Hi")
                .putExtra("image_url", server.url + "missing.png").putExtra("play_link", "market://x");
        assertNull(notify(push).extras.get(Notification.EXTRA_PICTURE));
    }

    /** A push broadcast starts the service, which posts a big-picture notification opening play_link. */
    @Test
    public void pushMessagePostsBigPictureNotification() throws Exception {
        String link = "market://details?id=com.example.flashlight";
        // The C2DM receive broadcast reaches the app's receiver, which starts the notification
        // service once the looper is idled.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Try Flashlight")
                .putExtra("image_url", server.url + "icon.png")
                .putExtra("play_link", link));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("play_link"));

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The receiver holds a wake lock while the service works; notify must release it.
        assertTrue(wakeLock.isHeld());

        Notification n = notify(started);
        assertFalse(wakeLock.isHeld());
        assertEquals("Try Flashlight", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // EXTRA_TEMPLATE names the style class, which identifies a big-picture notification.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // getSavedIntent returns the intent wrapped in the content PendingIntent, which must view
        // play_link.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(link), open.getData());
    }
}
