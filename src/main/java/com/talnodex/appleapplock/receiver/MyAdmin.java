package com.talnodex.appleapplock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Device-admin receiver that shows a short toast for each admin event: enabled, disabled, and a
 * password changed, failed or succeeded.
 */
public class MyAdmin extends DeviceAdminReceiver {

    static String PASSWORD_QUALITY_KEY = "password_quality";
    static String PASSWORD_LENGTH_KEY = "password_length";
    static String MAX_FAILED_PW_KEY = "max_failed_pw";


    /**
     * Receiver callbacks run on the main thread, so the toast can be shown directly from them.
     */
    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Enabled");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text in the confirmation when the user asks to deactivate the
        // admin.
        return "This is an optional message to warn the user about disabling.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw succeeded");
    }

}
