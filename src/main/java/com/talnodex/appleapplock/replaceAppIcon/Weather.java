/*
 * Lets the user switch the app's launcher entry to the calc alternative or back to the default
 * ".PasscodeLauncher" entry, with the same ad handling as the other icon screens. onCreate
 * inflates the layout, starts the banner and interstitial, then wires the back, calc and
 * default-icon taps. Each tap enables its target component, writes "calc" or "none" to the "icon"
 * key of the "time" preferences file, then disables the other two components. The interstitial
 * shows itself once loaded, and onDestroy releases whichever ad objects were made.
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
 * Implements the interstitial listener, so this activity itself receives the load, display, click
 * and error callbacks for the ad made in loadInterstitialAd.
 */
public class Weather extends AppCompatActivity implements InterstitialAdListener {

    private ImageView backButton;
    private ImageView calcIconView;
    /**
     * Bound to R.id.appIcon; tapping it restores the default ".PasscodeLauncher" entry.
     */
    private ImageView appIconView;

    /**
     * Left null when no network is found at creation, so onDestroy checks it for null.
     */
    private AdView adView;

    SharedPreferences prefs;
    /**
     * Kept from onCreate onward; each tap stages one value and applies it, leaving nothing pending
     * between taps.
     */
    private SharedPreferences.Editor prefsEditor;


    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        // Called after setContentView so setupBannerAd can find its container; the interstitial
        // load starts here too, before the tap handlers are set.
        setupBannerAd();
        loadInterstitialAd();

        calcIconView = (ImageView) findViewById(R.id.calcIcon);

        appIconView = (ImageView) findViewById(R.id.appIcon);

        backButton = (ImageView) findViewById(R.id.imgBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        // Nothing in this activity reads the "icon" key; it is only written, by the two icon taps
        // below.
        prefsEditor = prefs.edit();

        calcIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(Weather.this, "clicked", Toast.LENGTH_SHORT).show();


                // Calc choice: New2Activity is enabled before PasscodeActivity's launcher entry and
                // NewActivity are disabled, keeping one launcher entry at all times.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(Weather.this, "replced", Toast.LENGTH_SHORT).show();

                // "calc" marks New2Activity as the active alternative, the same value
                // ReplaceAppIcon stores for this choice.
                prefsEditor.putString("icon", "calc");
                prefsEditor.apply();

                // DONT_KILL_APP asks the system not to stop the app's process for this state
                // change, so the screen stays up after the tap.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            }
        });

        appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(Weather.this, "clickeddd", Toast.LENGTH_SHORT).show();


                // Restores the default entry by enabling PasscodeActivity's launcher entry first and
                // only then disabling both alternatives.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(Weather.this, "replced", Toast.LENGTH_SHORT).show();

                // "none" records that neither alternative is active, matching what the Calculator
                // screen stores for its default-icon tap.
                prefsEditor.putString("icon", "none");
                prefsEditor.apply();

                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


                // Afterwards ".PasscodeLauncher" is the only enabled one of the three, whichever
                // had been active before.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Weather.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Only a banner created under a live network exists to destroy; the interstitial is
        // released too before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * True for a connected or connecting active network, false when getActiveNetworkInfo returns
     * null because no network is active.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }                       //Check internet connection


    private void loadInterstitialAd() {

        // Built on every onCreate, even offline; its unit ID is the fb_interstitial string
        // resource.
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
     * Failures are dropped silently, so the interstitial is simply skipped and not requested
     * again.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The interstitial is shown the moment onAdLoaded fires, with isAdLoaded guarding against
        // showing an ad that is not ready.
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

        // Checked once at creation; going online later does not add a banner to this screen.
        if (isNetworkAvailable()) {
            adContainer.setVisibility(View.VISIBLE);
            // The banner is a fixed 320 by 50 view, added to the container before loadAd so it has
            // a place to render into.
            adView = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);

            adContainer.addView(adView);
            adView.loadAd();

        } else {
            // With no network the container is collapsed, so it takes no room in the layout.
            adContainer.setVisibility(View.GONE);
        }
    }
}
