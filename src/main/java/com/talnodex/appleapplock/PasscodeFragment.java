/*
 * Shows a grid of the passcode theme screens. On a click it requests an interstitial ad, stores
 * the clicked position and a decoded bitmap of that screen in AppConstants, and opens the theme
 * preview activity. The ad loads asynchronously and is shown from its load callback, so it can
 * appear after the preview has started, or not at all if loading fails.
 */
package com.talnodex.appleapplock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasscodeFragment extends Fragment {
    private SharedPreferences prefs, themePrefs, lockPrefs;
    ImageAdapter adapter;

    private SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        // All three handles come from the same default preferences file, so they read and write
        // the same values.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        themePrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lockPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        adapter = new ImageAdapter(getContext(), AppConstants.passcodeScreens);
        GridView gridview = (GridView) rootView.findViewById(R.id.grv_discarditem);

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                showInterstitialAd();
                // The position is stored before the preview starts so the selection can be read
                // from AppConstants; it ranges from 0 to 5, matching passcodeScreens.
                AppConstants.selectedTheme = position;
                AppConstants.selectedBitmap = BitmapFactory.decodeResource(getResources(), AppConstants.passcodeScreens[position]);

                Intent intent = new Intent(getActivity(), ThemePreview_Activity.class);
                // If a preview is already in the task, the activities above it are closed instead
                // of another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void showInterstitialAd() {
        // Builds a new ad object on each click, replacing the previous reference.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showLoadedAd();
            }
        });
    }

    private void showLoadedAd()  {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
