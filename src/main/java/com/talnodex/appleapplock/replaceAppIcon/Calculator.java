/*
 * Lets the user switch the app's launcher entry, from a screen offering the default entry and the
 * weather one, while running banner and interstitial ads. onCreate inflates the layout, starts
 * both ads, then wires the back, default-icon and weather-icon taps. Each icon tap enables its
 * chosen component, stores the choice under the "icon" key of the "time" preferences file, then
 * disables the other two components. The banner exists only if a network was up at creation, the
 * interstitial shows itself from onAdLoaded once loaded, and onDestroy releases whichever ad
 * objects exist.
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

public class Calculator extends AppCompatActivity implements InterstitialAdListener {


    private ImageView backButton;
    private ImageView appIconView;
    private ImageView weatherIconView;
    SharedPreferences prefs;
    /**
     * One editor serves the whole activity; each tap stages a single putString and applies it at
     * once.
     */
    private SharedPreferences.Editor prefsEditor;


    private InterstitialAd interstitialAd;
    /**
     * Stays null when setupBannerAd finds no network, which is why onDestroy checks it.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        // Both ad calls follow setContentView because setupBannerAd looks up its container in the
        // inflated layout.
        setupBannerAd();
        loadInterstitialAd();

        appIconView = (ImageView) findViewById(R.id.icon);

        weatherIconView = (ImageView) findViewById(R.id.weatherIcon);

        backButton = (ImageView) findViewById(R.id.imgBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // The "icon" key in this "time" file records which icon is active, as "none", "weather" or
        // "calc".
        prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        // The editor is taken here, before the listeners that use it are set, so no tap can reach
        // a null prefsEditor.
        prefsEditor = prefs.edit();

        appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(Calculator.this, "clicked", Toast.LENGTH_SHORT).show();

                // The default entry is turned on before the two alternatives are turned off, so
                // between these calls at least one of the three stays enabled; DONT_KILL_APP keeps
                // the process running through the change.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(Calculator.this, "replced", Toast.LENGTH_SHORT).show();

                prefsEditor.putString("icon", "none");
                prefsEditor.apply();
                // Disabling a component that is already disabled changes nothing, so this tap ends
                // in the same state whichever entry was active.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


            }
        });

        weatherIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(Calculator.this, "clickeddd", Toast.LENGTH_SHORT).show();

                // Weather choice, in the same order as above: NewActivity comes on first, then
                // ".PasscodeLauncher" and New2Activity go off.
                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".replaceAppIcon.NewActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(Calculator.this, "replced", Toast.LENGTH_SHORT).show();

                prefsEditor.putString("icon", "weather");
                prefsEditor.apply();
                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".PasscodeLauncher"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


                getPackageManager().setComponentEnabledSetting(new ComponentName(Calculator.this, getPackageName() + ".replaceAppIcon.New2Activity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            }
        });


    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * Gives false when getActiveNetworkInfo returns null because no network is active, and true
     * for a network still connecting as well as one already connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }                       //Check internet connection


    private void loadInterstitialAd() {

        // Requested whether or not a network is up; a load failure reaches the empty onError, so
        // nothing retries or reports it.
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

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial as soon as it loads, over whatever the user is doing here;
        // isAdLoaded skips the show if the ad is not ready.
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

        // The network is checked once, at creation; if it is down then, this screen gets no banner
        // even after the connection returns.
        if (isNetworkAvailable()) {
            adContainer.setVisibility(View.VISIBLE);
            adView = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);

            adContainer.addView(adView);
            adView.loadAd();

        } else {
            // GONE rather than INVISIBLE, so the empty container takes no layout space.
            adContainer.setVisibility(View.GONE);
        }
    }
}
