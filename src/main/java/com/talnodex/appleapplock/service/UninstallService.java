/*
 * Polls every 300 ms, while the "prevent_uninstall_checkbox_keypad" preference is on or unset, for
 * the top package, and reopens PasscodeActivity on each tick while lockShown is set. lockShown is
 * cleared once the top entry belongs to another package. onStartCommand builds the task and
 * schedules it on the shared Timer, and onTaskRemoved asks AlarmManager to restart the service one
 * second later.
 */
package com.talnodex.appleapplock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.talnodex.appleapplock.PasscodeActivity;
import com.talnodex.appleapplock.launcher.LockPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UninstallService  extends Service {

    private boolean lockShown = false;
    private final IBinder binder = new UninstallBinder();
    private Timer timer = new Timer();
    private SharedPreferences prefs;
    private TimerTask checkTask;
    String foregroundActivity;
    Intent lockIntent;

    public UninstallService(){}

    private void startWatchdog(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService (ACTIVITY_SERVICE);
        // Cancelling stops polling from an earlier start; a fresh task is built because one
        // TimerTask cannot be scheduled twice.
        if (checkTask == null || checkTask.cancel()) {
            checkTask = new TimerTask() {
                @Override
                public void run() {
                    // Copied into the shared LockPrefs flag on every tick, so a preference change
                    // takes effect within 300 ms.
                    LockPrefs.preventUninstallEnabled = prefs.getBoolean("prevent_uninstall_checkbox_keypad", true);
                    if(LockPrefs.preventUninstallEnabled) {
                        foregroundActivity = getTopPackage(activityManager);
                        if (lockShown) {
                            lockIntent = new Intent(context, PasscodeActivity.class);
                            lockIntent.putExtra("com.example.lockapp.isservice", true);
                            lockIntent.putExtra("change_passcode", false);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(lockIntent);
                        }
                    }
                    // Runs even when the preference is off, then using the value from the last
                    // enabled tick; the prefix test treats this app's own activity class names,
                    // which begin with its package name, as this app.
                    if (foregroundActivity != null && !foregroundActivity.startsWith(context.getPackageName()))
                        lockShown = false;

                }
            };
        }
    }
    private String getTopPackage(ActivityManager activityManager) {
        String currentApp;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, running processes list only this app's own, so the most
            // recently used package from usage stats is taken; null without usage access.
            currentApp = RetriveRunningAppService.getForegroundPackage(this);
            if (currentApp.isEmpty()) {
                currentApp = null;
            }
        } else {
            // Below Lollipop getRunningTasks(1) returns only the top task, and its top activity's
            // class name is used instead of a package name.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            currentApp = componentInfo.getClassName();
        }
        return currentApp;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Context context = getApplicationContext ();
        startWatchdog(context);
        // The first run is immediate and reads prefs, which is why prefs is loaded before
        // scheduling.
        timer.schedule(checkTask, 0, 300);
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent intent) {
        PendingIntent restartService = PendingIntent.getService(
                getApplicationContext(), 1, new Intent(getApplicationContext(), getClass()).setPackage(getPackageName()), PendingIntent.FLAG_ONE_SHOT
        );
        AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the one-shot intent restarts this service one
        // second after its task is removed.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartService);
        super.onTaskRemoved(intent);
    }

    public class UninstallBinder extends Binder {
    }
}
