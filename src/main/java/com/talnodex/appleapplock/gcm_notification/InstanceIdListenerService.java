package com.talnodex.appleapplock.gcm_notification;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIdListenerService extends InstanceIDListenerService {

    /**
     * A refreshed token is handled by running registration again, without the cached token, so
     * that it asks for the new one.
     */
    @Override
    public void onTokenRefresh() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("device_token").commit();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
