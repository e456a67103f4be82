/*
 * Shows the installed-app list, where tapping a row toggles its selection, with a search box that
 * filters the list and ads around it. onResume loads LockPrefs, builds a fresh ItemListAdapter
 * from AppLoader.getApps and wires row taps. onPause saves the packages through LockPrefs and
 * broadcasts to StartServiceReceiver, so every visit ends by handing the saved state to that
 * receiver. Each tap also checks device-admin status and, from API 21, usage-stats access, and
 * opens the matching system screen when either is missing. Typed search text flows from the
 * SearchView to adapter.filter, and interstitial ads are shown as soon as they finish loading.
 */
package com.talnodex.appleapplock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talnodex.appleapplock.launcher.AppLoader;
import com.talnodex.appleapplock.launcher.ListRow;
import com.talnodex.appleapplock.launcher.LockPrefs;
import com.talnodex.appleapplock.receiver.MyAdmin;
import com.talnodex.appleapplock.receiver.StartServiceReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity lists applications in a list.
 * Clicking an app toggles its selection.
 */
public class AppListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,InterstitialAdListener {
    private ListView listView;
    /**
     * Static, so the count survives across instances of this activity; it counts list taps toward
     * the next interstitial load and is reset to 0 on every fifth tap.
     */
    static int clickCount = 0;
    private ItemListAdapter adapter;
    /**
     * Public and static: refreshed from DevicePolicyManager on every list tap, so it holds the
     * admin state as of the last tap, and false before any tap.
     */
    public static boolean adminActive;
    /**
     * Stays null when the device was offline at onCreate, because setupBannerAd only creates the
     * view when a network is present.
     */
    private AdView bannerAd;
    /**
     * Replaced by a new instance on every setupInterstitialAd call; onAdLoaded reads this field,
     * so it is the latest instance that gets shown.
     */
    private InterstitialAd interstitialAd;
    private MenuItem searchMenuItem;
    /**
     * Assigned in onCreateOptionsMenu before setupSearchView runs, because setupSearchView
     * configures this field rather than anything taken from its parameter.
     */
    private SearchView searchView;

    // - - - - - - - - - - - - - - - - -
    // ACTIVITY LIFECYCLE METHOD
    // - - - - - - - - - - - - - - - - -
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // add back button to action bar
        setContentView(R.layout.activity_app_list);

        // The interstitial starts loading right away and onAdLoaded shows it as soon as it
        // arrives, so an ad can appear on opening the screen.
        setupBannerAd();
        setupInterstitialAd();

        backButton=(ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Setup Search Menu
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Locate the search MenuItem
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        setupSearchView(searchMenuItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean consumed;
        switch (item.getItemId()) {
            // The action-bar home arrow enabled in onCreate arrives here and closes the screen
            // through onBackPressed, which only calls finish.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void setupSearchView(MenuItem searchMenuItem) {
        // Do not iconify the widget; expand it by default
        if (isWideSearchBar()){
            searchView.setIconifiedByDefault(false);
        }
        else{
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager =            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

            // Prefer the last global search provider whose authority starts with "Global"
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            // info starts as this activity's own searchable config; each global searchable whose
            // suggestion authority starts with "Global" overwrites it, so with two matches the
            // later one in the list wins, and with none the activity's own config is kept.
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null
                        && inf.getSuggestAuthority().startsWith("Global")) {
                    info = inf;
                }
            }
            searchView.setSearchableInfo(info);
        }
        // Registered even when SearchManager is null, so text changes still reach
        // onQueryTextChange and the adapter filter.
        searchView.setOnQueryTextListener(this);

    }

    private boolean isWideSearchBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Init LockPrefs
        LockPrefs.initPrefs(this);
        // Get apps
        final ArrayList<ListRow> listVals = AppLoader.getApps();

        // Init ListView
        listView = (ListView) findViewById(R.id.list_view);
        // A new adapter is built on every resume from a copy of the loaded rows, so filtering
        // leaves those rows whole and the list starts unfiltered each time the screen returns.
        // The copy waits for a reload that is under way, which holds the list's lock.
        synchronized (listVals) {
            adapter = new ItemListAdapter(this, R.layout.row_list, new ArrayList<ListRow>(listVals));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every fifth tap (count 1 through 5) creates and loads a fresh interstitial,
                    // which onAdLoaded then shows; the count then restarts at 0.
                    clickCount++;
                    if (clickCount == 5) {
                        setupInterstitialAd();
                        clickCount=0;
                    }
                //Check administrator
                DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName mAdminName = new ComponentName(AppListActivity.this, MyAdmin.class);
                // Queried on each tap rather than cached, so granting or revoking admin rights in
                // system settings is picked up on the next tap.
                adminActive = mDPM.isAdminActive(mAdminName);

                // check usage access on API 21+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // When access is missing, this opens the usage-access screen; the admin
                    // request below can also launch on the same tap.
                    checkUsageAccess();
                }
                if (!adminActive){
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Required For Locking Apps");
                    // Request code 5 is matched in onActivityResult; the explanation string is
                    // shown on the system's add-admin screen.
                    startActivityForResult(intent, 5);
                }


                // The selection toggles on every tap, whether or not admin rights or usage access
                // were granted.
                adapter.toggleSelection(position);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        switch (requestCode) {
            // The admin request result is only logged and consumed here; other codes, such as 100
            // from the usage-access screen, go to the superclass.
            case 5: {
                if (result == Activity.RESULT_OK) {
                    Log.i("DeviceAdminSample", "Administration enabled!");
                } else {
                    Log.i("DeviceAdminSample", "Administration enable FAILED!");
                }
                return;
            }
        }
        super.onActivityResult(requestCode, result, data);
    }

    // check UsageAccess for API 21+
    private void checkUsageAccess() {
        if (!hasUsageAccess()) {
            // open setting UsageAccess
            openUsageAccessSettings();
        }
    }

    // start setting UsageAccess
    private void openUsageAccessSettings() {
        // Code 100 has no case in onActivityResult; access is checked again on the next tap
        // instead.
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
    }

    // check UsageStats access
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all lead to the settings screen.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onPause() {
        // The packages are saved before the broadcast goes out, so whatever StartServiceReceiver
        // does runs after the save call has returned.
        super.onPause();
        // Save LockPrefs
        LockPrefs.savePackages();
        // Send Broadcast
        sendLockBroadcast();
    }

    // Send Broadcast to StartServiceReceiver
    private void sendLockBroadcast() {
        Intent intent = new Intent("com.example.lockapp.receiver");
        // setClass makes the intent explicit, so it is delivered to StartServiceReceiver whatever
        // other receivers match the action string.
        intent.setClass(this, StartServiceReceiver.class);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null and false; a network that is still connecting
        // already counts as connected.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    private void setupBannerAd() {
        // Instantiate an AdView view
        RelativeLayout adViewContainer = (RelativeLayout)findViewById(R.id.adViewContainer_Banner);

        // When offline, the container is hidden and no AdView is created; going online later does
        // not add one, since this runs only from onCreate.
        if(isNetworkConnected()) {
            adViewContainer.setVisibility(View.VISIBLE);
            bannerAd = new AdView(this, getString(R.string.fb_Banner), AdSize.BANNER_320_50);
            adViewContainer.addView(bannerAd);
            // Request an ad
            bannerAd.loadAd();
        }else {
            adViewContainer.setVisibility(View.GONE);
        }
    }

    private void setupInterstitialAd() {
        // Each call destroys the previous ad and builds a new one; this activity receives its
        // load, display and error events.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(this);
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

        // Only the interstitial registers this activity as its listener, so a load here means the
        // interstitial is ready, and it is shown at once.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // TextUtils.isEmpty treats null and "" alike, so a cleared box passes an empty string to
        // the filter; returning false leaves the SearchView's default handling in place.
        if (TextUtils.isEmpty(newText)) {
            adapter.filter("");
        } else {
            adapter.filter(newText);
        }
        return false;
    }
 }
