/*
 * Lets the user switch the app's launcher entry to the calc or the weather alternative, with the
 * same ad handling as the other icon screens. onCreate inflates the layout, requests the banner
 * and interstitial, then wires the back, calc and weather taps. A tap enables its component,
 * writes "calc" or "weather" to the "icon" key in the "time" preferences file, then disables
 * ".PasscodeLauncher" and the other alternative. Neither tap enables ".PasscodeLauncher". The
 * banner is built only with a network at creation, the interstitial shows itself once loaded, and
 * onDestroy frees both.
 */
package com.talnodex.appleapplock.replaceAppIcon;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talnodex.appleapplock.R;

/**
 * Acts as the interstitial's listener, so onAdLoaded and the other callbacks below fire for that
 * ad; the banner has no listener and reports nothing here.
 */
public class ReplaceAppIcon extends AppCompatActivity implements InterstitialAdListener {

    private ImageView backButton;
    private ImageView calcIconView;
    private ImageView weatherIconView;
    /**
     * Written only through prefsEditor; nothing in this activity reads the "icon" key back.
     */
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Null whenever setupBannerAd found no network; onDestroy relies on that check.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_app_icon);

        // Must follow setContentView: setupBannerAd calls findViewById for its container, which
        // returns null before the layout is inflated.
        setupBannerAd();
        loadInterstitialAd();

        calcIconView = (ImageView) findViewById(R.id.calcIcon);

        weatherIconView = (ImageView) findViewById(R.id.weatherIcon);

        backButton = (ImageView) findViewById(R.id.imgBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        // Taken once and shared by both tap handlers; since every tap ends in apply(), staged
        // edits do not carry over from one tap to the next.
        prefsEditor = prefs.edit();

        calcIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(ReplaceAppIcon.this, "clicked", Toast.LENGTH_SHORT).show();


                // New2Activity is enabled first so the launcher keeps an entry while
                // PasscodeActivity's launcher entry and NewActivity are then disabled.
                // DONT_KILL_APP keeps the process alive.
                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(ReplaceAppIcon.this, "replced", Toast.LENGTH_SHORT).show();

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the tap handler returns without waiting on I/O.
                prefsEditor.putString("icon", "calc");
                prefsEditor.apply();

                // With New2Activity already on, turning off ".PasscodeLauncher" and then
                // NewActivity leaves calc as the only one of the three enabled.
                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            }
        });

        weatherIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(ReplaceAppIcon.this, "clickeddd", Toast.LENGTH_SHORT).show();


                // Weather choice: NewActivity is switched on before anything is switched off,
                // matching the order used for calc above.
                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(ReplaceAppIcon.this, "replced", Toast.LENGTH_SHORT).show();

                // Overwrites any earlier "icon" value; a repeated tap just rewrites "weather" and
                // sets the same component states again.
                prefsEditor.putString("icon", "weather");
                prefsEditor.apply();

                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


                // Net result of a weather tap: NewActivity enabled, ".PasscodeLauncher" and
                // New2Activity disabled, whatever the starting state.
                getPackageManager().setComponentEnabledSetting(new ComponentName(ReplaceAppIcon.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The banner may never have been created, so only a non-null adView is destroyed; both ads
        // are released before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * A network that is still connecting counts as available; with no active network
     * getActiveNetworkInfo returns null and this gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }                       //Check internet connection


    private void loadInterstitialAd() {

        // Created on every onCreate regardless of connectivity; the unit ID comes from the
        // fb_interstitial string resource.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        // Set the listener to the ad
        interstitialAd.setAdListener(this);
        // Initiate a request to load an ad.
        interstitialAd.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    /**
     * Load and display errors are ignored, so a failed interstitial never appears and is not
     * retried.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Display is tied straight to loading: the ad pops up whenever the request completes,
        // possibly well after the screen opened.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    private void setupBannerAd() {
        RelativeLayout adContainer;
        adContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);

        // Connectivity is sampled once; a screen opened offline keeps its banner container hidden
        // for its whole life.
        if (isNetworkAvailable()) {
            adContainer.setVisibility(View.VISIBLE);
            adView = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);

            adContainer.addView(adView);
            adView.loadAd();

        } else {
            // GONE drops the container from layout, so the rest of the screen takes its space.
            adContainer.setVisibility(View.GONE);
        }
    }
}
