/*
 * Receives push broadcasts and forwards each one, under a wake lock, to
 * GCMNotificationIntentService in this package, which releases the lock when it finishes.
 */
package com.talnodex.appleapplock.gcm_notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());

        startWakefulService(context, intent.setComponent(comp));

        setResultCode(Activity.RESULT_OK);
    }
}
