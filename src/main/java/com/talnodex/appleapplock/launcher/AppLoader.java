/*
 * Builds, on a background thread, the shared list of launchable apps that list screens read
 * through getApps(). execute() runs loadInBackground, which holds the list's lock while queryApps
 * asks the PackageManager for every launcher activity, sorts them by display name and rebuilds the
 * static cachedApps and pinnedApps lists. onLoaded then runs on the main thread and shows a toast
 * when nothing was found. Apps whose label or package appears in the two static lookup lists are
 * gathered separately and put at the head of the result, and the static loaded flag reports that a
 * load has finished.
 */
package com.talnodex.appleapplock.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talnodex.appleapplock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLoader extends AsyncTask<Boolean, Void, Boolean> {

    /**
     * Labels that mark an app for pinning, matched by exact, case-sensitive equality with the
     * loaded label; queryApps reads entries by position, pairing index i here with index i in
     * systemPackageNames, so both lists need the same order and at least eleven entries.
     */
    private static final ArrayList<String> systemAppNames;
    /**
     * Package names that also mark an app for pinning; a match on either the label or the package
     * is enough.
     */
    private static final ArrayList<String> systemPackageNames;
    /**
     * Starts false in the static initializer below and becomes true after each background load.
     */
    public static Boolean loaded;
    private final Context context;
    /**
     * Shared result list, created lazily by getApps() and refilled in place by queryApps.
     */
    private static ArrayList<ListRow> cachedApps;
    /**
     * Holds the pinned apps found during one query; its contents are copied to the head of
     * cachedApps.
     */
    private static ArrayList<LaunchableApp> pinnedApps;

    static {
        systemAppNames = new ArrayList<>();
        systemAppNames.add("Gallery");
        systemAppNames.add("Internet");
        systemAppNames.add("Messaging");
        systemAppNames.add("Mobile Hotspot");
        systemAppNames.add("Phone");
        systemAppNames.add("Photos");
        systemAppNames.add("Play Store");
        systemAppNames.add("Settings");
        systemAppNames.add("WhatsApp");
        systemAppNames.add("Facebook");
        systemAppNames.add("Messenger");
        
        systemPackageNames = new ArrayList<>();
        
        
        systemPackageNames.add("com.sec.android.gallery3d");
        systemPackageNames.add("com.sec.android.sbrowser");
        systemPackageNames.add("com.android.mms");
        systemPackageNames.add("com.android.settings");
        systemPackageNames.add("com.android.contacts");
        systemPackageNames.add("com.android.plus");
        systemPackageNames.add("com.android.vending");
        systemPackageNames.add("com.android.settings");
        systemPackageNames.add("com.whatsapp");
        systemPackageNames.add("com.facebook.katana");
        systemPackageNames.add("com.facebook.orca");
        
        loaded = false;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean o) {
        onLoaded(o);
    }

    public AppLoader(Context c) {
        context = c;
    }

    /**
     * Runs on the worker thread; the returned flag is what onLoaded receives.
     */
    protected Boolean loadInBackground(Boolean... params) {
        final boolean flag;
        // Readers copy the shared list under the same lock, so they never see it half refilled.
        synchronized (getApps()) {
            // getApps() has already created the list, so queryApps clears and refills that same
            // object instead of replacing it, and the monitor held here stays the one readers lock
            // on.
            flag = queryApps();
        }
        // Set outside the lock and even when the query returns false, so it means a load ran, not
        // that any apps exist.
        loaded = true;
        return flag;
    }

    /**
     * Main-thread callback; a false result means the final list was empty.
     */
    protected void onLoaded(Boolean success) {
        if ( !success ) {
            Toast.makeText(context, "Apps could not be loaded!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the live shared list, not a copy; the same object is the lock used by
     * loadInBackground.
     */
    public static ArrayList<ListRow> getApps() {
        if ( cachedApps == null ) {
            cachedApps = new ArrayList<>();
        }
        return cachedApps;
    }


    private boolean queryApps() {
        final PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One entry per launcher activity, so an app with two such activities yields two rows.
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // Sorting by display label first means both the pinned group and the remaining rows keep
        // alphabetical order after they are split.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

        // Clearing in place rather than allocating keeps the object that callers and
        // loadInBackground synchronize on.
        if ( cachedApps == null ) {
            cachedApps = new ArrayList<>(apps.size());
        }
        else {
            cachedApps.clear();
        }

        if ( pinnedApps == null ) {
            pinnedApps = new ArrayList<>();
        }
        else {
            pinnedApps.clear();
        }

        boolean isSystem;
        if ( apps != null ) {
            for ( ResolveInfo app : apps ) {
                // The intent targets this exact activity, so launching the row opens that
                // component directly.
                LaunchableApp item = new LaunchableApp(new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name));
                item.label = app.loadLabel(packageManager).toString();
                item.icon = app.loadIcon(packageManager);
                item.packageName = app.activityInfo.applicationInfo.packageName;
                // FLAG_SYSTEM is set for apps in the system image; it decides which string
                // labelFor returns for the subtext.
                isSystem = (app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                // Well-known apps are pinned to the top of the list
                if ( !pinnedApps.contains(item) && (systemAppNames.contains(item.label) || systemPackageNames.contains(item.packageName)) ) {
                    // The subtext depends on the position of the matching entry: an app labelled
                    // Play Store matches index 6 and gets the play_store string, while Phone at
                    // index 4 gets the system or installed label.
                    if ( item.label.equals(systemAppNames.get(0)) || item.packageName.equals(systemPackageNames.get(0)) ) {
                        item.subtext = labelFor(isSystem);
                    }
                    if ( item.label.equals(systemAppNames.get(1)) || item.packageName.equals(systemPackageNames.get(1)) ) {
                        item.subtext = labelFor(isSystem);
                    } 
                    else if ( item.label.equals(systemAppNames.get(2)) || item.packageName.equals(systemPackageNames.get(2)) ) {
                        item.subtext = labelFor(isSystem);
                    }
                    else if ( item.label.equals(systemAppNames.get(3)) || item.packageName.equals(systemPackageNames.get(3))  ) {
                        item.subtext = context.getResources().getString(R.string.settings);
                    }
                    else if ( item.label.equals(systemAppNames.get(4)) || item.packageName.equals(systemPackageNames.get(4)) ) {
                        item.subtext = labelFor(isSystem);
                    }
                    else if ( item.label.equals(systemAppNames.get(5)) || item.packageName.equals(systemPackageNames.get(5)) ) {
                        item.subtext = labelFor(isSystem);
                    }
                    else if ( item.label.equals(systemAppNames.get(6)) || item.packageName.equals(systemPackageNames.get(6)) ) {
                        item.subtext = context.getResources().getString(R.string.play_store);
                    }
                    else if ( item.label.equals(systemAppNames.get(7)) || item.packageName.equals(systemPackageNames.get(7)) ) {
                        item.subtext = context.getResources().getString(R.string.settings);
                    }
                    else if ( item.label.equals(systemAppNames.get(8)) || item.packageName.equals(systemPackageNames.get(8)) ) {
                        item.subtext = context.getResources().getString(R.string.settings);
                    }
                    else if ( item.label.equals(systemAppNames.get(9)) || item.packageName.equals(systemPackageNames.get(9)) ) {
                        item.subtext = context.getResources().getString(R.string.settings);
                    }
                    else if ( item.label.equals(systemAppNames.get(10)) || item.packageName.equals(systemPackageNames.get(10)) ) {
                        item.subtext = context.getResources().getString(R.string.settings);
                    }
                    // Pinned apps skip the own-package check that the unpinned branch applies.
                    pinnedApps.add(item);
                }
                else {
                    // This app itself is left out of the unpinned rows.
                    if ( !item.packageName.equals(context.getPackageName()) ) {
                        item.subtext = labelFor(isSystem);
                        cachedApps.add(item);
                    }
                }
            }
        }

        // Inserting at index 0 puts pinned apps ahead of the rest in their sorted order: sorted
        // [Alpha, Gallery, Zeta] becomes [Gallery, Alpha, Zeta].
        if ( !pinnedApps.isEmpty() ) {
            cachedApps.addAll(0, pinnedApps);
        }

        // True exactly when at least one row, pinned or not, was produced.
        return !cachedApps.isEmpty();
    }

    /**
     * Picks the system_app or installed_app string resource for a row's subtext.
     */
    private String labelFor(boolean isSystem) {
        return isSystem ?
                context.getResources().getString(R.string.system_app) :
                context.getResources().getString(R.string.installed_app);
    }
}
