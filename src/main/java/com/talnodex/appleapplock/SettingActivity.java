/*
 * Drives the app lock's settings screen: each toggle mirrors a boolean in the "time" preferences
 * file and writes it back on every change. The text rows open other screens, request or drop
 * device-admin rights, share the store link or open the store page. onCreate restores the toggle
 * states before it attaches listeners, so restoring writes nothing and fetches no ad. The default
 * preferences hold "bg", which picks the passcode or pattern screen for changing the password. A
 * Facebook banner loads only when a network is present, and some actions fetch an AdMob
 * interstitial that shows as soon as it loads.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talnodex.appleapplock.receiver.MyAdmin;
import com.talnodex.appleapplock.replaceAppIcon.Calculator;
import com.talnodex.appleapplock.replaceAppIcon.ReplaceAppIcon;
import com.talnodex.appleapplock.replaceAppIcon.Weather;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SettingActivity extends AppCompatActivity implements OnClickListener, InterstitialAdListener {

    private final int requestCode = 1;
    ToggleButton toggleLockEnable, toggleHideIcon, toggleAppReminder, toggleSound, toggleVibration;
    TextView textChangePassword, textPreventUninstall, textReplaceAppIcon, textShareApp, textRateUs;
    DevicePolicyManager devicePolicyManager;
    ActivityManager activityManager;
    /**
     * Names the device-admin receiver; the same component is requested in the admin dialog and
     * removed when protection is turned off.
     */
    ComponentName adminComponent;
    Editor editor;
    private Bitmap wallpaperBitmap;
    private SharedPreferences.Editor defaultEditor;
    private SharedPreferences defaultPrefs;
    private SharedPreferences timePrefs;
    private ImageView imageBack;
    private AdView bannerAdView;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        loadBannerAd();

        devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), MyAdmin.class);

        // All four of these handles open the same "time" file, and the platform returns one shared
        // instance per file name, so a write through any of them is seen by the others; the
        // default preferences are a separate file.
        AppConstants.settingsPrefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        AppConstants.prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        timePrefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        defaultEditor = defaultPrefs.edit();
        // initViews must run before the toggles below are read or changed, because it is what
        // assigns them.
        initViews();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        // Hidden icon defaults to off, while lock enabled and the new-app reminder below default
        // to on when nothing has been saved.
        boolean isHide = prefs.getBoolean("hidden", false);
        if (isHide) {
            toggleHideIcon.setChecked(true);
        } else {
            toggleHideIcon.setChecked(false);
        }
        boolean isAppLock = prefs.getBoolean("lockEnable", true);
        if (isAppLock) {
            toggleLockEnable.setChecked(true);
        } else {
            toggleLockEnable.setChecked(false);
        }

        boolean newAppReminder = prefs.getBoolean("newAppReminder", true);
        if (newAppReminder) {
            toggleAppReminder.setChecked(true);

        } else {
            toggleAppReminder.setChecked(false);

        }

        imageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Listeners are attached only after the saved states are restored above. Attached earlier,
        // each setChecked call would rewrite the same value, and turning the lock on would fetch
        // an ad every time this screen opens.
        toggleLockEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Only turning the lock on fetches an interstitial; it shows itself once
                    // loaded, which may be after the setting is already saved.
                    loadInterstitialAd();
                    Editor editor = timePrefs.edit();
                    editor.putBoolean("lockEnable", true);

                    editor.apply();
                } else {
                    Editor editor = timePrefs.edit();
                    editor.putBoolean("lockEnable", false);

                    editor.apply();
                }

            }
        });
        toggleAppReminder.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor = timePrefs.edit();
                    editor.putBoolean("newAppReminder", true);

                    editor.apply();
                    Log.d("new Appreminder", "onCheckedChanged: " + isChecked);
                } else {
                    editor = timePrefs.edit();
                    editor.putBoolean("newAppReminder", false);

                    editor.apply();
                    Log.d("new Appreminder", "onCheckedChanged: " + isChecked);
                }


            }
        });


        // Hiding disables PasscodeActivity's launcher entry, which removes the launcher icon while
        // the lock screen itself still opens; DONT_KILL_APP keeps this process and screen alive
        // while the change is made.
        toggleHideIcon.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    ComponentName cn = new ComponentName(SettingActivity.this, getPackageName() + ".PasscodeLauncher");
                    SettingActivity.this.getPackageManager().setComponentEnabledSetting(cn,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    Toast.makeText(SettingActivity.this, "hidehide", Toast.LENGTH_SHORT).show();


                    // Here the flag is saved after the component change, while unhiding saves it
                    // before; either way it ends up matching the launcher entry's state.
                    editor = timePrefs.edit();
                    editor.putBoolean("hidden", true);

                    editor.apply();
                    Toast.makeText(SettingActivity.this, "Dial #777 to open app",
                            Toast.LENGTH_LONG).show();

                } else {
                    editor = timePrefs.edit();
                    editor.putBoolean("hidden", false);

                    editor.apply();
                    ComponentName cn = new ComponentName(SettingActivity.this, getPackageName() + ".PasscodeLauncher");
                    SettingActivity.this.getPackageManager().setComponentEnabledSetting(cn,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                    );

                }


            }
        });

        // The sound and vibration toggles show their saved flags, which default to on, as the lock
        // screen reads them.
        toggleSound.setChecked(prefs.getBoolean("soundEnable", true));
        toggleVibration.setChecked(prefs.getBoolean("vibrationEnable", true));
        toggleSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor = timePrefs.edit();
                    editor.putBoolean("soundEnable", true);

                    editor.apply();
                } else {
                    editor = timePrefs.edit();
                    editor.putBoolean("soundEnable", false);

                    editor.apply();
                }


            }
        });

        toggleVibration.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor = timePrefs.edit();
                    editor.putBoolean("vibrationEnable", true);

                    editor.apply();
                } else {
                    editor = timePrefs.edit();
                    editor.putBoolean("vibrationEnable", false);

                    editor.apply();
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Counts a network that is still connecting as available; no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                    Uri uri = data.getData();
                    Log.e("uri", uri + "");
                    try {
                        wallpaperBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Preferences cannot hold raw bytes, so the picture is written as full-quality
                    // JPEG, encoded as Base64 text under "image_data" in the "time" file; the
                    // stored string grows with the image.
                    wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String imageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    Log.e("encodedImage", imageData);

                    SharedPreferences.Editor editor = AppConstants.settingsPrefs.edit();
                    editor.putString("image_data", imageData);


                    Log.e("imagedata", imageData);

                    editor.apply();
                    Toast.makeText(this, "wallpaper set", Toast.LENGTH_SHORT).show();
                    break;

                case 2:

                    // Result of the device admin request.

                    if (resultCode == Activity.RESULT_OK) {
                        Log.i("DeviceAdminSample", "Admin enabled!");
                    } else {
                        Log.i("DeviceAdminSample", "Admin enable FAILED!");
                    }
                    break;
            }
        } else if (requestCode == 2) {
            // The device-admin request was declined, so uninstall protection stays off.
            AppConstants.prefs.edit().putBoolean("prevent", false).apply();
        }

    }

    /**
     * Looks up the toggles and text rows, and routes taps on the five text rows to onClick, which
     * tells them apart by view id.
     */
    private void initViews() {

        imageBack = (ImageView) findViewById(R.id.imgBack);
        toggleLockEnable = (ToggleButton) findViewById(R.id.toggleButtonEnableLock);
        toggleHideIcon = (ToggleButton) findViewById(R.id.toggleButtonHideAppIcon);
        toggleAppReminder = (ToggleButton) findViewById(R.id.toggleButtonAppReminder);
        toggleSound = (ToggleButton) findViewById(R.id.toggleButtonSound);
        toggleVibration = (ToggleButton) findViewById(R.id.toggleButtonVibration);

        textChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        textPreventUninstall = (TextView) findViewById(R.id.txtPreventUninstallation);
        textReplaceAppIcon = (TextView) findViewById(R.id.txtReplaceAppIcon);
        textShareApp = (TextView) findViewById(R.id.txtShareApp);
        textRateUs = (TextView) findViewById(R.id.txtRateus);

        textChangePassword.setOnClickListener(this);
        textPreventUninstall.setOnClickListener(this);
        textReplaceAppIcon.setOnClickListener(this);
        textShareApp.setOnClickListener(this);
        textRateUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {


            case R.id.txtChangePassword:
                loadInterstitialAd();
                // The "bg" value in the default preferences picks the lock style. 123 opens the
                // passcode screen with change_passcode set, 2 opens the pattern screen, and
                // anything else is first saved as 123 before the passcode screen opens. For
                // example, on a fresh install getInt returns the default 1, so the else branch
                // runs and saves 123, and the next tap takes the first branch.
                if (defaultPrefs.getInt("bg", 1) == 123) {
                    defaultEditor.putInt("bg", 123);
                    defaultEditor.commit();
                    Intent intent;
                    intent = new Intent(SettingActivity.this, PasscodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK; the pair
                    // clears the current task, so the settings screen is gone when the passcode
                    // screen finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("com.example.lockapp.isservice", false);
                    intent.putExtra("change_passcode", true);
                    startActivity(intent);
                } else if (defaultPrefs.getInt("bg", 1) == 2) {
                    Intent intent = new Intent(SettingActivity.this, InsertPatternActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {
                    defaultEditor.putInt("bg", 123);
                    defaultEditor.commit();
                    Intent intent;
                    intent = new Intent(SettingActivity.this, PasscodeActivity.class);
                    // This branch uses NEW_TASK without the clearing flags, so the settings screen
                    // stays behind the passcode screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.example.lockapp.isservice", false);
                    intent.putExtra("change_passcode", true);
                    startActivity(intent);
                }

                break;
            case R.id.txtPreventUninstallation:


                // The "prevent" flag is flipped before the system admin dialog answers;
                // onActivityResult turns it back off if the user declines.
                if (!AppConstants.prefs.getBoolean("prevent", false)) {
                    Editor editor = AppConstants.prefs.edit();
                    editor.putBoolean("prevent", true);
                    editor.apply();
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "Additional text explaining why this needs to be added.");
                    startActivityForResult(intent, 2);
                } else {
                    // Tapping again while the flag is set drops admin rights at once and clears
                    // the flag, with no dialog.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    Editor editor = AppConstants.prefs.edit();
                    editor.putBoolean("prevent", false);
                    editor.apply();
                }


                break;
            case R.id.txtReplaceAppIcon:

                // The saved "icon" choice, which defaults to "none", picks the screen: "none"
                // opens ReplaceAppIcon, "calc" opens Calculator and "weather" opens Weather. Any
                // other value makes the tap do nothing.
                if (timePrefs.getString("icon", "none").equals("none")) {
                    startActivity(new Intent(SettingActivity.this, ReplaceAppIcon.class));
                } else if (timePrefs.getString("icon", "none").equals("calc")) {
                    startActivity(new Intent(SettingActivity.this, Calculator.class));
                } else if (timePrefs.getString("icon", "none").equals("weather")) {
                    startActivity(new Intent(SettingActivity.this, Weather.class));
                }
                break;


            case R.id.txtShareApp:

                // Sends plain text containing the store link through the system chooser, so the
                // user picks the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Apple App Lock Created By : " + AppConstants.playStoreUrl);
                startActivity(Intent.createChooser(shareIntent, "Share this using"));
                break;

            case R.id.txtRateus:


                openPlayStore();


                break;
        }

    }

    /**
     * Builds a Facebook banner in code and adds it to the container only when a network is
     * present; offline, the container is hidden and bannerAdView stays null.
     */
    private void loadBannerAd() {
        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);
        if (isNetworkAvailable()) {
            adViewContainer.setVisibility(View.VISIBLE);
            bannerAdView = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);
            adViewContainer.addView(bannerAdView);
            bannerAdView.loadAd();
        } else adViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Part of the Facebook interstitial listener: it shows interstitialAd only when that field
     * holds an ad that has finished loading, and otherwise does nothing.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Opens this package's store page through a market URI; if no app can handle it, startActivity
     * throws and a toast appears instead of a crash.
     */
    private void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For request code 1, success is reported only when the first two results are both granted. A
     * cancelled request arrives with empty arrays and reports denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(SettingActivity.this, "Permission Granted.", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(SettingActivity.this, "Permission Denied.", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Each call builds a new AdMob interstitial in place of the previous one and starts loading
     * it. The listener shows it as soon as it loads, so the ad can appear a moment after the tap
     * that triggered it.
     */
    private void loadInterstitialAd() {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(SettingActivity.this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * The loaded check keeps show from being called on an ad that has not finished loading.
     */
    private void showInterstitialAd() {
        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }


    }
}
