/*
 * Reacts to a newly installed package by reloading app data through AppLoader. Unless the
 * "newAppReminder" setting in the "time" preferences is off (it defaults to on), it also posts a
 * notification that names the new app and opens PasscodeActivity when tapped. The helper methods
 * take the package name from the broadcast and turn it into a display label.
 */
package com.talnodex.appleapplock.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import com.talnodex.appleapplock.PasscodeActivity;
import com.talnodex.appleapplock.launcher.AppLoader;

public class InstallReceiver extends BroadcastReceiver {
    public static InstallReceiver instance = new InstallReceiver();
    SharedPreferences prefs;

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            new AppLoader(context).execute(false);
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && prefs.getBoolean("newAppReminder", true)) {

                String packageName = getPackageFromIntent(intent);
                String appLabel = getAppLabel(context, packageName);
                Intent passcode = new Intent(context, PasscodeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, passcode, 0);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification.Builder(context)
                        .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                        .setContentText(appLabel + " installed. Do you want to Lock it?")
                        .setSmallIcon(context.getApplicationInfo().icon).setColor(Color.rgb(0, 0, 0))
                        .setContentIntent(pendingIntent).setAutoCancel(true).build();
                // Id 0 is shared with the push notifications from GCMNotificationIntentService, so
                // each replaces the other.
                notificationManager.notify(0, notification);
            }

        }
    }

    private String getPackageFromIntent(Intent intent) {
        Uri uri = intent.getData();
        // The data URI has the form "package:com.example.app", and its scheme-specific part is the
        // bare package name.
        return uri != null ? uri.getSchemeSpecificPart() : null;
    }

    private String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Falls back to "App" when the package cannot be found.
        String appLabel = "App";
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null)
                appLabel = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return appLabel;
    }
}
