/*
 * Robolectric tests for the app-locking list: AppLoader builds rows from packages that have a
 * MAIN/LAUNCHER activity, AppListActivity and ItemListAdapter show, filter and toggle them, and
 * LockPrefs and the default preferences hold the locked packages. setUp makes AsyncTasks run
 * inline and installs Zebra and Apple, so every test starts with those two apps and adds its own.
 * AppLoader.getApps can be read right after execute returns only because of that inline executor.
 * The last test delivers the package-added broadcast by hand and checks the notice it posts.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ISearchManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannedString;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import com.talnodex.appleapplock.launcher.AppLoader;
import com.talnodex.appleapplock.launcher.LaunchableApp;
import com.talnodex.appleapplock.launcher.ListRow;
import com.talnodex.appleapplock.launcher.LockPrefs;
import com.talnodex.appleapplock.service.RetriveRunningAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AppListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask work now runs on the calling thread, so execute() has finished loading before
        // the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("Zebra", "com.zebra");
        install("Apple", "com.apple");
    }

    private void install(String label, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a visible label without any string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers the package, its Main activity and a MAIN/LAUNCHER filter for that activity,
        // so a launcher query resolves to it.
        packages.installPackage(info);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, filter);
    }

    private List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast relies on the list's rows being LaunchableApp objects.
            labels.add(((LaunchableApp) list.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    private int lockIcon(ListView list, int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.lock_image);
        // Returns the drawable resource the row's lock icon was created from, which is how locked
        // is told apart from unlocked.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Well-known apps first; a tap locks; search filters; leaving saves and starts the lock service; back, all rows. */
    @Test
    public void lockApps() {
        // WhatsApp is added so the list has a well-known app to pin above the alphabetical Apple
        // and Zebra.
        install("WhatsApp", "com.whatsapp");
        new AppLoader(app).execute(false);
        // Registers a search service whose every binder call returns an empty list, before the
        // activity and its search menu are built.
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class,
                (ISearchManager) Proxy.newProxyInstance(ISearchManager.class.getClassLoader(),
                        new Class<?>[] {ISearchManager.class}, (p, m, a) -> Collections.emptyList()));
        ActivityController<AppListActivity> controller =
                Robolectric.buildActivity(AppListActivity.class).setup();
        // Idling the main looper runs the posted work, so the list has its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AppListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(List.of("WhatsApp", "Apple", "Zebra"), labels(list));

        // Row 1 is Apple; the click locks it and redraws its row with the locked icon, while
        // WhatsApp in row 0 stays unlocked.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.locked, lockIcon(list, 1));
        assertEquals(R.drawable.unlocked, lockIcon(list, 0));

        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // The query z leaves only Zebra; passing false sets the text without submitting it.
        search.setQuery("z", false);
        assertEquals(List.of("Zebra"), labels(list));

        // Pausing saves the locked set under locked_packages_set and starts
        // RetriveRunningAppService.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton("com.apple"), PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("locked_packages_set", null));
        assertEquals(RetriveRunningAppService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After resume, an empty query brings back all three rows in the same pinned order.
        controller.resume();
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("WhatsApp", "Apple", "Zebra"), labels(list));
    }

    /** Rule: the filter matches label prefixes ignoring case, empty text restores all; a toggle flips the lock. */
    @Test
    public void filterAndToggle() {
        new AppLoader(app).execute(false);
        LockPrefs.initPrefs(app);
        // The adapter starts over the loaded rows, Apple then Zebra, in label order.
        ItemListAdapter adapter = new ItemListAdapter(app, R.layout.row_list, AppLoader.getApps());
        // AP matches Apple regardless of case; pple then matches nothing, because only the start
        // of a label counts.
        adapter.filter("AP");
        assertEquals(1, adapter.getCount());
        adapter.filter("pple");
        assertEquals(0, adapter.getCount());
        adapter.filter("");
        assertEquals(2, adapter.getCount());
        // After the empty filter, position 0 is Apple, so toggling it twice first adds and then
        // removes com.apple.
        adapter.toggleSelection(0);
        assertEquals(Collections.singleton("com.apple"), LockPrefs.lockedPackages);
        adapter.toggleSelection(0);
        assertTrue(LockPrefs.lockedPackages.isEmpty());
    }

    /** Rule: AppLoader pins well-known apps (by label or package) first, and leaves out the app's own package. */
    @Test
    public void wellKnownFirstOwnPackageLeftOut() {
        // Each pinned app here matches on only one side: Chat by its package com.whatsapp, and
        // com.fb by its label Facebook.
        install("Chat", "com.whatsapp");
        install("Facebook", "com.fb");
        new AppLoader(app).execute(false);
        List<String> rows = new ArrayList<>();
        for (ListRow row : AppLoader.getApps()) {
            rows.add(((LaunchableApp) row).packageName);
        }
        // Pinned apps come first in the order shown, then the others by label; the app's own
        // package is absent.
        assertEquals(List.of("com.whatsapp", "com.fb", "com.apple", "com.zebra"), rows);
    }

    /** Rule: an app whose launcher label is styled text is listed under that text. */
    @Test
    public void styledLabelIsListed() {
        // The ResolveInfo is built by hand so that its label can be a SpannedString instead of a
        // String.
        ResolveInfo kiwi = new ResolveInfo();
        kiwi.activityInfo = new ActivityInfo();
        kiwi.activityInfo.name = "com.kiwi.Main";
        kiwi.activityInfo.applicationInfo = new ApplicationInfo();
        kiwi.activityInfo.applicationInfo.packageName = kiwi.activityInfo.packageName = "com.kiwi";
        kiwi.nonLocalizedLabel = new SpannedString("Kiwi");
        // Kiwi is registered only as an answer to the MAIN/LAUNCHER intent, not as an installed
        // package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), kiwi);
        new AppLoader(app).execute(false);
        assertTrue(listed("com.kiwi"));
    }

    private void packageAdded(String pkg) {
        // Delivers ACTION_PACKAGE_ADDED directly to each receiver registered for it, then idles so
        // their posted work runs.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            receiver.onReceive(app, added);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean listed(String pkg) {
        for (ListRow row : AppLoader.getApps()) {
            if (((LaunchableApp) row).packageName.equals(pkg)) return true;
        }
        return false;
    }

    /** A new package reloads the list and, unless the reminder is off, posts a notice that opens the lock screen. */
    @Test
    public void newAppReminder() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SharedPreferences time = app.getSharedPreferences("time", Context.MODE_PRIVATE);
        // commit writes synchronously, so the receiver reads the new flag.
        time.edit().putBoolean("newAppReminder", false).commit();
        install("Kiwi", "com.kiwi");
        packageAdded("com.kiwi");
        assertTrue(listed("com.kiwi"));
        // With the reminder off, the new app is still listed but no notification is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        time.edit().putBoolean("newAppReminder", true).commit();
        install("Mango", "com.mango");
        packageAdded("com.mango");
        assertTrue(listed("com.mango"));
        // With the reminder on, the first notification names the new app, and tapping it opens
        // PasscodeActivity.
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Mango installed. Do you want to Lock it?", shadowOf(notice).getContentText());
        assertEquals(PasscodeActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
