/*
 * Tears down lock-screen side effects. reset re-enables the overlay's controls, cancels the
 * pending hide callback and the alarm, clears the shared keypadDisabled flag and then calls
 * releaseResources. releaseResources stops vibration and sound and gives the window's brightness
 * back. Each step checks its own fields for null, so either method can run when only some of them
 * were set up.
 */
package com.talnodex.appleapplock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talnodex.appleapplock.launcher.LockPrefs;

public class LockManager {
    private Handler handler;
    private WindowManager.LayoutParams windowParams = null;
    private Window window;
    private RelativeLayout overlayLayout;
    private Vibrator vibrator;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private MediaPlayer mediaPlayer;

    /**
     * Recurses into nested groups and calls setEnabled only on leaf views; the groups themselves
     * keep their own enabled state.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup viewGroup) {
        for (int i = 0; i<viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) view);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public void reset() {
        if (overlayLayout != null)
            setChildrenEnabled(true, overlayLayout);
        if (handler != null && hideRunnable != null)
            handler.removeCallbacks(hideRunnable);
        if (pendingIntent != null && alarmManager != null){
            alarmManager.cancel(pendingIntent);
        }
        LockPrefs.keypadDisabled = false;
        releaseResources();
    }


    public void releaseResources() {
        if (vibrator != null)
            vibrator.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Setting the player to null makes a repeat call skip stop and release on a player
            // that was already released.
            mediaPlayer = null;
        }

        if (window != null && windowParams != null) {
            // BRIGHTNESS_OVERRIDE_NONE stops this window from overriding the screen brightness.
            windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            window.setAttributes(windowParams);
        }
        LockPrefs.keypadDisabled = false;
    }
    Runnable hideRunnable;
}
