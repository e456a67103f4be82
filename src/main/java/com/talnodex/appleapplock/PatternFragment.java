/*
 * Shows a grid of the pattern theme screens. A click requests an interstitial ad, saves the
 * clicked position under "patPosition" in the default preferences and in
 * AppConstants.selectedTheme, then opens the pattern entry activity. Unlike the passcode grid it
 * decodes no bitmap, so the choice is passed on only as the stored position.
 */
package com.talnodex.appleapplock;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class PatternFragment extends Fragment {
    private SharedPreferences prefs, lockPrefs, patternPrefs;
    ImageAdapter adapter;
    private SharedPreferences.Editor prefsEditor, lockEditor, patternEditor;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        adapter=new ImageAdapter(getContext(), AppConstants.patternScreens);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        // prefs, lockPrefs and patternPrefs are the same default preferences, so their editors all
        // write to that one file.
        lockPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lockEditor = lockPrefs.edit();
        patternPrefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        patternEditor=patternPrefs.edit();

        GridView gridview = (GridView) rootView.findViewById(R.id.grv_discarditem);

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                showInterstitialAd();
                patternEditor.putInt("patPosition", position);
                // commit writes synchronously, so the position is saved before the next activity
                // is started.
                patternEditor.commit();
                AppConstants.selectedTheme = position;
                Intent intent = new Intent(getActivity(), InsertPatternActivity.class);
                // If the pattern activity is already in the task, the activities above it are
                // closed instead of another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return rootView;
    }

    // for admob
    private void showInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The ad is shown only from its load callback, which can fire after the pattern activity
        // is open; a failed load shows nothing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showLoadedAd();
            }
        });
    }

    private void showLoadedAd()  {
        // The isLoaded check keeps show from running on an ad that is not ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
