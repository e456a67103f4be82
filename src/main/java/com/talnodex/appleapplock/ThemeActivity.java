/*
 * Shows the theme chooser: a view pager filled by ThemePagerAdapter with linked material tabs, a
 * back arrow that closes the screen, and an AdMob banner shown only while a network is present.
 */
package com.talnodex.appleapplock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.karim.MaterialTabs;

public class ThemeActivity extends AppCompatActivity {

    ImageView imageBack;
    private Window window;
    private AdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        setContentView(R.layout.theme_activity);
        setupBannerAd();

        imageBack = (ImageView) findViewById(R.id.imgBack);

        imageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager());
        // setViewPager links the tabs to the pager, so tapping a tab and swiping between pages
        // stay in step.
        vp.setAdapter(adapter);
        MaterialTabs tabs = (MaterialTabs) findViewById(R.id.material_tabs);
        tabs.setViewPager(vp);
    }

    /**
     * Counts a connecting network as available; a missing active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Unlike the settings screen, the banner view here comes from the layout, so it is never null;
     * offline it is hidden and no ad request is sent.
     */
    private void setupBannerAd() {
        bannerAdView = (AdView) findViewById(R.id.adView);
        if (isNetworkAvailable()) {
            bannerAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        } else bannerAdView.setVisibility(View.GONE);
    }

}
