/*
 * Presents the app-lock screen as either a four-digit keypad or a pattern grid, chosen by the "bg"
 * preference, and lets the user through to MainActivity once the input matches what is stored;
 * when started from the service it simply finishes instead. The keypad runs a small state machine
 * held in the choosing, confirming and passcodeSet flags. With no stored code it asks for a code,
 * then asks for it again and saves it on a match; with a stored code it checks each four-digit
 * attempt. Taps flow from DigitClickListener through onDigit and recordDigit into one of three
 * buffers, and the end of a short flash animation on the message text sets the next state.
 * Patterns are hashed and compared with a stored hash, and onCreate registers screen, package and
 * token receivers that onDestroy unregisters.
 */
package com.talnodex.appleapplock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnodex.appleapplock.gcm_notification.RegistrationIntentService;
import com.talnodex.appleapplock.launcher.AppLoader;
import com.talnodex.appleapplock.launcher.LockPrefs;
import com.talnodex.appleapplock.receiver.InstallReceiver;
import com.talnodex.appleapplock.receiver.StartServiceReceiver;
import com.talnodex.appleapplock.receiver.UninstallReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock screen activity; the back key is swallowed so the user can only leave by entering the right
 * passcode or pattern.
 */
public class PasscodeActivity extends Activity {

    // If true, chooses a new passcode for the screen lock
    private boolean choosing = false;

    // If true, confirms the first passcode after a choose operation.
    private boolean confirming = false;

    // Passcode successfully saved
    private int[] savedCode = { -1, -1, -1, -1 };

    // For storing and comparing code entry stuff
    private int[] firstCode = { -1, -1, -1, -1 };
    /**
     * Second entry typed while setting a code; compared slot by slot with firstCode. Like the
     * other buffers, -1 marks a slot not yet filled.
     */
    private int[] confirmCode = { -1, -1, -1, -1 };
    /**
     * Digits of the current unlock attempt, compared with savedCode once the fourth digit arrives
     * and reset to -1 after a wrong attempt.
     */
    private int[] attemptCode = { -1, -1, -1, -1 };

    /**
     * Consecutive wrong keypad attempts; back to 0 on success, or when it reaches
     * LockPrefs.alarmCountIndex while the alarm is enabled.
     */
    private int failCount;
    private Handler handler;

    // The message bar at the top of the screen
    private TextView messageText;
    /**
     * The four entry indicators, filled and emptied by DigitClickListener and all emptied by
     * resetDots.
     */
    private ImageView[] dotViews = new ImageView[4];
    /**
     * Slot the next digit goes into, kept in 0..3 by DigitClickListener, which wraps it back to 0
     * after the fourth digit.
     */
    private int dotIndex = 0;
    /**
     * Set when the confirmation differs from the first entry; the flash animation's end handler
     * reads it, restarts setup and clears it.
     */
    private boolean mismatch = false;
    /**
     * Result of the last unlock check, kept in a field so the animation end handler can decide
     * whether to open the main screen.
     */
    boolean granted;
    /**
     * Within one instance this only ever turns true, from refreshState or after a confirmed code
     * is saved; nothing here sets it back to false.
     */
    private boolean passcodeSet;
    private SharedPreferences passcodePrefs;
    SharedPreferences.Editor passcodeEditor;
    private Vibrator vibrator;
    /**
     * Indices 0 to 9 are the digit keys of that same value and index 10 is delete; each index also
     * picks the drawable at the same index of a themeSelectors array, so those arrays need at
     * least 11 entries.
     */
    ImageView[] digitButtons = new ImageView[11];
    private SharedPreferences themePrefs;
    private SharedPreferences settingsPrefs;
    private SharedPreferences defaultPrefs;
    private SharedPreferences.Editor settingsEditor;
    private SharedPreferences.Editor themeEditor;
    MediaPlayer unlockSound;
    private boolean vibrationEnabled;
    private boolean soundEnabled;
    BroadcastReceiver tokenReceiver;
    ImageView appIcon;
    LinearLayout bgLayout;
    private List<LockPatternView.PatternCell> patternList;
    LockPatternView lockPatternView;
    TextView errorText;
    /**
     * Request code for the overlay-permission settings screen, matched again in onActivityResult.
     */
    private final int overlayRequestCode = 100;
    private final LockPatternView.OnPatternListener patternCallback = new PatternCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_no_1);
        // When the registration service reports completion, this copies the stored device token
        // into AppConstants, but only if "sentTokenToServer" is true.
        tokenReceiver = new BroadcastReceiver() {
            @SuppressLint("LongLogTag")
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    AppConstants.deviceToken = sharedPreferences.getString("device_token", null);
                }
            }
        };
        // Registered on LocalBroadcastManager, so only in-process broadcasts with this action
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
        startService(new Intent(this, RegistrationIntentService.class));
        // Settings.canDrawOverlays exists from API 23, so the check is gated; the user is sent to
        // the system screen for this package and the outcome is handled in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // If the draw over permission is not available, open the settings screen
                // to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, overlayRequestCode);
            }
        }

        // Sound and vibration switches come from the "time" preference file and both default to
        // on.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        soundEnabled = sharedpreferences.getBoolean("soundEnable", true);
        vibrationEnabled = sharedpreferences.getBoolean("vibrationEnable", true);
        // A null vibrator silences vibrate() and the vibration in showDenied, since both check for
        // null; vibrateOnGrant tests vibrationEnabled itself.
        vibrator = vibrationEnabled ? (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) : null;
        PasscodeActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // themePrefs, defaultPrefs and settingsPrefs all point at the same default preference
        // file, so their keys share one namespace.
        themePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeEditor = themePrefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        settingsEditor = defaultPrefs.edit();

        bgLayout = (LinearLayout) findViewById(R.id.imgBg);
        appIcon = (ImageView) findViewById(R.id.AppIcon);

        // The app list is loaded only when it is not already present; openMainScreen later waits
        // on AppLoader.loaded.
        if (AppLoader.getApps() == null || AppLoader.getApps().isEmpty()) {
            new AppLoader(this).execute(false);
        }

        LockPrefs.initPrefs(this);

        dotViews[0] = (ImageView) findViewById(R.id.dot_1);
        dotViews[1] = (ImageView) findViewById(R.id.dot_2);
        dotViews[2] = (ImageView) findViewById(R.id.dot_3);
        dotViews[3] = (ImageView) findViewById(R.id.dot_4);


        handler = new Handler();
        messageText = (TextView) findViewById(R.id.passcode_message_textview);


        passcodePrefs = getSharedPreferences("passcode", Activity.MODE_PRIVATE);
        passcodeEditor = passcodePrefs.edit();

        // With the change_passcode extra, the stored flag is cleared first. refreshState then
        // reads false and enters choosing mode, so the user picks a new code.
        if (getIntent().getBooleanExtra("change_passcode", false)) {
            resetPasscode();
        }

        // This runs before the keypad views are looked up, so its setButtonsEnabled call meets
        // null entries and does nothing; the keypad is enabled further down once listeners are
        // attached.
        refreshState();

        // button events
        digitButtons[0] = (ImageView) findViewById(R.id.no_0_image);
        digitButtons[1] = (ImageView) findViewById(R.id.no_1_image);
        digitButtons[2] = (ImageView) findViewById(R.id.no_2_image);
        digitButtons[3] = (ImageView) findViewById(R.id.no_3_image);
        digitButtons[4] = (ImageView) findViewById(R.id.no_4_image);
        digitButtons[5] = (ImageView) findViewById(R.id.no_5_image);
        digitButtons[6] = (ImageView) findViewById(R.id.no_6_image);
        digitButtons[7] = (ImageView) findViewById(R.id.no_7_image);
        digitButtons[8] = (ImageView) findViewById(R.id.no_8_image);
        digitButtons[9] = (ImageView) findViewById(R.id.no_9_image);
        digitButtons[10] = (ImageView) findViewById(R.id.back_image);
        // A "bg" value of 123 means a themed keypad: "theme" 0 to 5 picks a background and a
        // selector array. Other theme values, and any "bg" other than 123 or 2, keep the drawables
        // from theme_no_1.
        if (themePrefs.getInt("bg", 1) == 123) {

            if (defaultPrefs.getInt("theme", 1) == 0) {
                // Decoding a large background can run out of memory. The error is caught and
                // printed, leaving the keypad with whatever drawables were set before it happened.
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_1_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsA[i]);

                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            } else if (defaultPrefs.getInt("theme", 1) == 1) {
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_2_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsB[i]);

                    }
                } catch (OutOfMemoryError ex) {

                    ex.printStackTrace();
                }

            } else if (defaultPrefs.getInt("theme", 1) == 2) {
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_3_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsC[i]);

                    }
                } catch (OutOfMemoryError ex) {

                    ex.printStackTrace();
                }
            } else if (defaultPrefs.getInt("theme", 1) == 3) {
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_4_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsD[i]);

                    }
                } catch (OutOfMemoryError ex) {

                    ex.printStackTrace();
                }
            } else if (defaultPrefs.getInt("theme", 1) == 4) {
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_5_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsE[i]);

                    }
                } catch (OutOfMemoryError ex) {

                    ex.printStackTrace();
                }
            } else if (defaultPrefs.getInt("theme", 1) == 5) {
                try {
                    bgLayout.setBackgroundResource(R.drawable.theme_6_bg);
                    for (int i = 0; i < digitButtons.length; i++) {
                        digitButtons[i].setImageResource(
                                AppConstants.themeSelectorsF[i]);

                    }
                } catch (OutOfMemoryError ex) {

                    ex.printStackTrace();
                }
            }
        } else if (themePrefs.getInt("bg", 1) == 2) {
            // A "bg" value of 2 replaces the whole content view with the pattern layout.
            setupPatternScreen();
        }

        // Each listener's number is the digit its key enters; the delete key gets -1, which
        // DigitClickListener treats as a backspace.
        digitButtons[0].setOnClickListener(new DigitClickListener(0));
        digitButtons[1].setOnClickListener(new DigitClickListener(1));
        digitButtons[2].setOnClickListener(new DigitClickListener(2));
        digitButtons[3].setOnClickListener(new DigitClickListener(3));
        digitButtons[4].setOnClickListener(new DigitClickListener(4));
        digitButtons[5].setOnClickListener(new DigitClickListener(5));
        digitButtons[6].setOnClickListener(new DigitClickListener(6));
        digitButtons[7].setOnClickListener(new DigitClickListener(7));
        digitButtons[8].setOnClickListener(new DigitClickListener(8));
        digitButtons[9].setOnClickListener(new DigitClickListener(9));
        digitButtons[10].setOnClickListener(new DigitClickListener(-1)); //delete

        // enable buttons
        setButtonsEnabled(true);

        // These registrations use the activity context and must stay matched one-for-one with the
        // unregister calls in onDestroy.
        registerReceiver(StartServiceReceiver.instance,
                new IntentFilter(Intent.ACTION_SCREEN_ON));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addDataScheme("package");
        registerReceiver(InstallReceiver.instance, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_DELETE);
        filter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter2.addDataScheme("package");
        registerReceiver(UninstallReceiver.instance, filter2);

    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate, in the same set, before the activity goes
        // away.
        unregisterReceiver(StartServiceReceiver.instance);
        unregisterReceiver(InstallReceiver.instance);
        unregisterReceiver(UninstallReceiver.instance);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; the permission is checked again directly, and only a
        // still-missing permission on this request code shows the toast.
        if (requestCode == overlayRequestCode && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "SYSTEM_ALERT_WINDOW permission not granted...",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPatternScreen() {
        // Swaps to the pattern layout; the pattern view and errorText are looked up only after
        // this call, because they exist only in that layout.
        setContentView(R.layout.screen);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);


        lockPatternView.clearPattern();
        // Haptic feedback from the pattern view is turned off here, whatever the app's vibration
        // setting is.
        lockPatternView.setTactileFeedbackEnabled(false);
        ImageView imgBanner = (ImageView) findViewById(R.id.imgBanner);
        RelativeLayout adViewContainer_Banner1 = (RelativeLayout) findViewById(R.id.adViewContainer_Banner1);

        lockPatternView.setOnPatternListener(patternCallback);
        // The stored "visbilty" flag defaults to true; only an explicit false puts the pattern
        // view into its stealth mode.
        if (!themePrefs.getBoolean("visbilty", true)) {
            lockPatternView.setInStealthMode(true);
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        // "pat" 0 to 5 picks the same background set as the keypad themes; any other value leaves
        // the layout's own background.
        if (themePrefs.getInt("pat", 1) == 0) {
            layout.setBackgroundResource(R.drawable.theme_1_bg);
        } else if (themePrefs.getInt("pat", 1) == 1) {
            layout.setBackgroundResource(R.drawable.theme_2_bg);
        } else if (themePrefs.getInt("pat", 1) == 2) {
            layout.setBackgroundResource(R.drawable.theme_3_bg);
        } else if (themePrefs.getInt("pat", 1) == 3) {
            layout.setBackgroundResource(R.drawable.theme_4_bg);
        } else if (themePrefs.getInt("pat", 1) == 4) {
            layout.setBackgroundResource(R.drawable.theme_5_bg);
        } else if (themePrefs.getInt("pat", 1) == 5) {
            layout.setBackgroundResource(R.drawable.theme_6_bg);
        }
        errorText = (TextView) findViewById(R.id.error);


    }

    private void handlePattern(List<LockPatternView.PatternCell> pattern) {

        // Patterns with fewer than four cells are marked wrong at once, with no hash check and no
        // error text.
        if (pattern.size() < 4) {

            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

        } else {
            patternList = new ArrayList<>();

            patternList.addAll(pattern);
            // The drawn cells are copied, hashed with PatternUtils and compared with the stored
            // "pass" hash, which falls back to "1" when no pattern is stored.
            if (PatternUtils.patternToHash(patternList).equals(themePrefs.getString("pass", "1"))) {


                openMainScreen();


            } else {

                errorText.setText("Wrong Pattern");
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.clearPattern();
                // After showing the error, the pattern is cleared and DelayTask blanks the error
                // text about one second later.
                pattern.clear();
                new DelayTask().execute("");

            }

        }

    }

    private void refreshState() {
        // Only raises passcodeSet when the stored flag is true; a stored false never lowers an
        // already-true field.
        if (passcodePrefs != null && passcodePrefs.getBoolean("isPasscodeSet", false)) {
            passcodeSet = true;
        }


        if (passcodeSet) {
            messageText.setText(getResources().getString(R.string.locked_string));
            // Loads code0 to code3 into savedCode. A missing key yields -1, which no digit 0 to 9
            // can match.
            for (int i = 0; i < savedCode.length; i++) {
                savedCode[i] = passcodePrefs.getInt("code" + i, -1);

            }
        } else {
            // With no stored code, setup always restarts at the first entry, so any half-finished
            // confirmation is dropped.
            messageText.setText(getResources().getString(R.string.choose_passcode_string));
            confirming = false;
            choosing = true;
        }
        messageText.setTextColor(Color.WHITE);
        setButtonsEnabled(true);

    }

    private void setButtonsEnabled(boolean wantToEnable) {
        // When LockPrefs.keypadDisabled is set, the keys are never enabled or disabled from here,
        // so the flash animations cannot lock them.
        if (!LockPrefs.keypadDisabled) {
            // Skips the whole call until all 11 keys have been looked up, which covers the
            // refreshState call made early in onCreate.
            if (digitButtons[0] != null && digitButtons[1] != null &&
                    digitButtons[2] != null && digitButtons[3] != null && digitButtons[4] != null &&
                    digitButtons[5] != null && digitButtons[6] != null && digitButtons[7] != null &&
                    digitButtons[8] != null && digitButtons[9] != null && digitButtons[10] != null) {

                digitButtons[0].setEnabled(wantToEnable);
                digitButtons[1].setEnabled(wantToEnable);
                digitButtons[2].setEnabled(wantToEnable);
                digitButtons[3].setEnabled(wantToEnable);
                digitButtons[4].setEnabled(wantToEnable);
                digitButtons[5].setEnabled(wantToEnable);
                digitButtons[6].setEnabled(wantToEnable);
                digitButtons[7].setEnabled(wantToEnable);
                digitButtons[8].setEnabled(wantToEnable);
                digitButtons[9].setEnabled(wantToEnable);
                digitButtons[10].setEnabled(wantToEnable);
            }
        }
    }

    private void resetPasscode() {
        // commit writes synchronously, so the refreshState that follows in onCreate already reads
        // false.
        passcodeEditor.putBoolean("isPasscodeSet", false);
        passcodeEditor.commit();
        Log.d("passcodepasscode", "resetPasscode: " + passcodePrefs.getBoolean("isPasscodeSet", false));
        choosing = false;
        confirming = false;
    }

    private void vibrate(boolean bigSlap) {
        if (vibrator != null) {
            if (bigSlap) {
                // The pattern waits 0 ms, then gives four 50 ms pulses separated by 250 ms pauses,
                // about 950 ms in total; -1 means it does not repeat.
                long dly = 50L;
                long rst = 250L;
                long[] slap = {0, dly, rst, dly, rst, dly, rst, dly};
                vibrator.vibrate(slap, -1);
            } else {
                vibrator.vibrate(50L);
            }
        }
    }

    // Returns true if this press marks the completion of the passcode entry. The
    // user must enter a code consisting of 4 numbers (0-9).
    private boolean recordDigit(int num, int indx) {

        vibrate(false);

        // Picks the buffer by mode in this order: choosing, then confirming, then unlocking. If no
        // mode is active the digit is dropped, but slot 3 still reports completion.
        if (choosing) {
            firstCode[indx] = num;
        } else if (confirming) {
            confirmCode[indx] = num;
        } else if (passcodeSet) {
            attemptCode[indx] = num;
        }
        // The fourth digit ends an entry. During unlock the keypad is locked right away, and the
        // flash animation's end handler re-enables it.
        if (indx == 3) {
            if (passcodeSet) {
                setButtonsEnabled(false);
            }
            return true;
        }
        return false;
    }

    // Returns true if start confirmation matches end confirmation
    private boolean codesMatch() {
        // Compares the two setup entries slot by slot and fails at the first differing digit.
        for (int i = 0; i < firstCode.length; i++) {
            if (firstCode[i] != confirmCode[i])
                return false;
        }
        return true;
    }

    // set all stored codes to a null value.
    private void clearCodes() {
        // Empties only the two setup buffers; attemptCode is reset separately after a wrong
        // unlock.
        for (int i = 0; i < firstCode.length; i++) {
            firstCode[i] = confirmCode[i] = -1;
        }
    }

    // Saves the confirmed code to SharedPreferences.
    private void saveCode() {
        // savedCode is updated in memory too, so checkCode works immediately without reloading
        // preferences; commit writes everything at once.
        for (int i = 0; i < confirmCode.length; i++) {
            passcodeEditor.putInt("code" + i, confirmCode[i]);
            savedCode[i] = confirmCode[i];
        }
        passcodeEditor.putBoolean("isPasscodeSet", true);
        passcodeEditor.commit();
    }


    private void openMainScreen() {

        // A launch carrying this extra came from the locking service, so finishing simply uncovers
        // whatever was behind the lock.
        if (getIntent().getBooleanExtra("com.example.lockapp.isservice", false)) {
            finish();
        } else {
            // wait for the app list to finish loading, off the main thread
            new Thread() {
                @Override
                public void run() {
                    // i rises by 2 up to 600, which is 300 sleeps of 100 ms, so the wait is about
                    // 30 s at most; after that MainActivity opens whether or not loading has
                    // finished.
                    for (int i = 0; i < 600 && !AppLoader.loaded; i += 2)
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    Intent intent = new Intent(PasscodeActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }.start();
        }
    }

    private void resetDots() {
        for (ImageView v : dotViews) {
            // Empties every indicator; this is called after each completed entry and after a wrong
            // attempt.
            v.setImageResource(R.drawable.dot);

        }
    }

    // Returns true if the attempt matches the saved passcode
    private boolean checkCode() {

        // Returns false at the first digit that differs from the stored code.
        for (int i = 0; i < savedCode.length; i++) {
            if (savedCode[i] != attemptCode[i]) {
                return false;
            }
        }
        return true;
    }

    // Disable the back button
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // nothing
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onPause() {
        super.onPause();

        // Stops any vibration still running when the screen loses focus.
        if (vibrator != null) {
            vibrator.cancel();

        }

        // Resets the shared lock screen when the alarm feature is on and one exists.
        if (LockPrefs.alarmEnabled && LockPrefs.lockScreen != null) {
            LockPrefs.lockScreen.reset();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The state and LockPrefs are refreshed on every return, so a code saved elsewhere takes
        // effect; on first launch refreshState runs twice, here and in onCreate.
        refreshState();
        LockPrefs.initPrefs(this);
        sendServiceIntent();
    }

    private void sendServiceIntent() {

        // An explicit class means only StartServiceReceiver gets this broadcast; the action string
        // is the same one openMainScreen reads as an intent extra.
        Intent i = new Intent("com.example.lockapp.isservice");
        i.setClass(this, StartServiceReceiver.class);
        sendBroadcast(i);
    }

    private void onDigit(int num, int indx) {
        // Nothing happens until recordDigit reports the fourth digit.
        if (recordDigit(num, indx)) { // got 4 digits
            // The flash fades from 0 to 1 alpha in 100 ms, and two reversed repeats make three
            // passes of about 300 ms in all.
            AlphaAnimation flash = new AlphaAnimation(0, 1);

            if (confirming) {
                if (codesMatch()) {
                    messageText.setText(getResources().getString(R.string.saved_passcode_string));
                    messageText.setTextColor(Color.WHITE);
                    // The code is saved at once on a match; the move into locked mode waits for
                    // the flash to end.
                    saveCode();
                } else {
                    messageText.setText(getResources().getString(R.string.no_match_passcode_string));
                    mismatch = true;

                }

                vibrate(true);
                flash.setRepeatMode(Animation.REVERSE);
                flash.setDuration(100L);
                flash.setRepeatCount(2);
                flash.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                        // The keys are disabled for the whole flash, so no digit can land while no
                        // mode flag is set.
                        setButtonsEnabled(false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {

                        resetDots();
                        // A mismatch clears both setup buffers and returns to the first entry; a
                        // match switches the screen into unlock mode.
                        if (mismatch) {
                            messageText.setText(getResources().getString(R.string.choose_passcode_string));
                            Toast.makeText(PasscodeActivity.this, "choose 4 digit password", Toast.LENGTH_SHORT).show();
                            clearCodes(); // forces restart if bad confirm
                            choosing = true;
                            mismatch = false;
                        } else {
                            passcodeSet = true;
                            messageText.setText(getResources().getString(R.string.locked_string));
                            messageText.setTextColor(Color.WHITE);
                        }

                        setButtonsEnabled(true);

                    }
                });
                messageText.startAnimation(flash);
                // confirming is cleared right away, before the animation end handler runs, so on a
                // mismatch no mode is active until choosing is set again.
                confirming = false;
            } else if (choosing) {

                // A completed first entry just moves on to confirmation, with no animation and no
                // keypad lock.
                resetDots();
                messageText.setText(getResources().getString(R.string.confirm_passcode_string));
                Toast.makeText(PasscodeActivity.this, "Confirm passcode", Toast.LENGTH_SHORT).show();
                confirming = true;
                choosing = false;
            } else if (passcodeSet) {
                // On a match, sound, vibration and a reset failure count come first; the main
                // screen opens only once the flash ends.
                granted = checkCode();
                if (granted) {
                    messageText.setText(getResources().getString(R.string.granted_string));
                    messageText.setTextColor(Color.WHITE);
                    playUnlockSound();
                    vibrateOnGrant();
                    failCount = 0;
                } else {
                    showDenied();
                    messageText.setText(getResources().getString(R.string.denied_string));
                    messageText.setTextColor(Color.WHITE);
                    failCount++;

                    // failCount is compared as text with the stored setting. For example, with
                    // alarmCountIndex "3" the third wrong attempt in a row resets the counter to 0
                    // and restores the locked message.
                    if ((String.valueOf(failCount).equals(LockPrefs.alarmCountIndex)) && LockPrefs.alarmEnabled) {
                        if (messageText != null) {
                            messageText.setText(getResources().getString(R.string.locked_string));
                            messageText.setTextColor(Color.WHITE);

                        }

                        failCount = 0;
                    }
                }

                // The four-pulse vibration plays after both a correct and a wrong attempt.
                vibrate(true);
                flash.setRepeatMode(Animation.REVERSE);
                flash.setDuration(100L);
                flash.setRepeatCount(2);
                flash.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                        setButtonsEnabled(false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        resetDots();
                        // On success the keys stay disabled, since recordDigit disabled them. On
                        // failure the attempt buffer is reset to -1 and the keypad comes back.
                        if (granted) {
                            openMainScreen();
                        } else {
                            messageText.setText(getResources().getString(R.string.locked_string));
                            messageText.setTextColor(Color.WHITE);
                            for (int i = 0; i < attemptCode.length; i++) {
                                attemptCode[i] = -1;
                            }
                            setButtonsEnabled(true);
                        }
                    }
                });
                messageText.startAnimation(flash);
            }

        }
    }

    private void playUnlockSound() {
        if (soundEnabled) {
            // A new player is created for each grant and releases itself when playback completes.
            unlockSound = MediaPlayer.create(this, R.raw.unlock_sound);
            unlockSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            unlockSound.start();
        }
    }

    private void vibrateOnGrant() {
        if (vibrationEnabled) {
            // Uses a freshly fetched vibrator, so only the vibrationEnabled flag gates this 600 ms
            // buzz.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(600);
        }
    }

    protected void showDenied() {
        // The Thread object serves only as a Runnable; runOnUiThread calls its run method, and no
        // new thread is started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                Animation animShake = AnimationUtils.loadAnimation(PasscodeActivity.this, R.anim.shake);
                View view = findViewById(R.id.top4);
                view.startAnimation(animShake);
            }
        });
        resetDots();
        if (vibrator != null) {
            vibrator.vibrate(600);
        }
    }



    /**
     * One listener per key; the delete key's negative number makes it a backspace.
     */
    class DigitClickListener implements View.OnClickListener {
        int myNum = 0;

        DigitClickListener(int num) {
            myNum = num;
        }

        @Override
        public void onClick(View view) {
            // back was pressed
            if (myNum < 0) {
                // Backspace moves back one slot and empties it; at slot 0 it stays at 0 and just
                // empties the first indicator. The buffered digit stays until a new digit
                // overwrites it.
                dotIndex--;
                if (dotIndex < 0) {
                    dotIndex = 0;
                }
                dotViews[dotIndex].setImageResource(R.drawable.dot);
                vibrate(false);
            } else {
                // For example, four taps use slots 0, 1, 2 and 3. The fourth passes index 3 to
                // onDigit, which completes the entry, and then dotIndex 4 wraps back to 0.
                dotViews[dotIndex].setImageResource(R.drawable.dot_full);
                onDigit(myNum, dotIndex++);
                if (dotIndex > 3) {
                    dotIndex = 0;
                }
            }
        }
    }


    class PatternCallback implements LockPatternView.OnPatternListener {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.PatternCell> list, MotionEvent event) {

        }

        /**
         * Only a finished pattern is acted on; the start, clear and cell-added callbacks do
         * nothing.
         */
        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
            handlePattern(pattern);
        }
    }

    /**
     * Waits off the UI thread and then clears the pattern error text back on the UI thread.
     */
    private class DelayTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            waitBeforeClearing();
            return "Executed";
        }

        protected void waitBeforeClearing() {
            // wait about one second before clearing the error text
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * onPostExecute runs on the UI thread, so it can touch errorText; the result string is not
         * used.
         */
        protected void onPostExecute(String result) {
            clearErrorText(result);

        }

        protected void clearErrorText(String s) {
            errorText.setText("");

        }
    }

}
