/*
 * Gets the push token for this install and reports it once to the app's server. onHandleIntent
 * reuses the token cached under "device_token" in the default preferences, or fetches a new one
 * from InstanceID, and mirrors it into AppConstants.deviceToken. It then calls sendTokenIfNeeded,
 * which starts RegisterAppTask only while the "gm" flag in the package-named preferences is "0"
 * and a network is up. The outcome goes into "sentTokenToServer", and a local
 * "registrationComplete" broadcast is sent either way.
 */
package com.talnodex.appleapplock.gcm_notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.talnodex.appleapplock.AppConstants;
import com.talnodex.appleapplock.R;
import com.talnodex.appleapplock.launcher.RegisterAppTask;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String[] TOPICS = {"global"};
    static SharedPreferences.Editor prefsEditor;
    String appName;
    static SharedPreferences prefs;
    int initialized = 0;
    String gmState;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // A cached "device_token" is reused, so a new token is requested only when none is
            // stored: on first start, or after a token refresh has dropped it.
            String token = sharedPreferences.getString("device_token", null);
            AppConstants.deviceToken = token;
            if (token == null) {
                InstanceID instanceID = InstanceID.getInstance(this);

                // getToken blocks on the network, which is allowed here because onHandleIntent
                // runs off the main thread.
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);
                sharedPreferences.edit().putString("device_token", token).apply();
                AppConstants.deviceToken = token;
            }


            register(token);

            // Set to true once register returns without throwing, including runs that skipped the
            // upload. It is set to false if any step above threw.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();

        }

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void register(String token) {
        sendTokenIfNeeded(token);
    }

    private void sendTokenIfNeeded(String token) {
        prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        // "gm" holds three states: "" before the first run, "0" until the upload has been started,
        // and "1" after that.
        gmState = prefs.getString("gm", "");

        if (initialized == 0 && gmState.equals("")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("gm", "0");
            edit.commit();
            gmState = prefs.getString("gm", "");
        }

        // With no network the flag stays "0", so the next run tries again.
        if (isNetworkAvailable()) {
            try {
                if (gmState.equals("0")) {
                    appName = getResources().getString(R.string.app_name);
                    new RegisterAppTask(getApplicationContext()).execute(appName,token);
                    // The flag is set as soon as the task is started, and later runs then skip the
                    // upload.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
                } catch (Exception e) {

                }

            }
        }


    /**
     * A network that is connected or still connecting counts as available; no active network gives
     * false.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else
            return false;
    }
}
