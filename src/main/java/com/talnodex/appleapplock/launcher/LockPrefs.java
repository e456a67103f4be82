/*
 * Caches lock settings from the default SharedPreferences in static fields so other classes can
 * read them directly. initPrefs must run before any reader or savePackages, since it creates the
 * shared editor and the locked-package set. savePackages writes that set back synchronously with
 * commit.
 */
package com.talnodex.appleapplock.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talnodex.appleapplock.LockManager;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class LockPrefs {
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	public static int lockTimeoutIndex;
	public static boolean preventUninstallEnabled;
	public static boolean alarmEnabled;
	public static boolean keypadDisabled;
	public static boolean soundEnabled;
	public static String alarmCountIndex;
	public static Set<String> lockedPackages;
	public  static LockManager lockScreen;
	
	public static void initPrefs(Context ctx) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefsEditor = prefs.edit();
		// The timeout is stored as a string and parsed here; the default "30" gives 30, and a
		// non-numeric stored value makes parseInt throw NumberFormatException.
		lockTimeoutIndex = Integer.parseInt(prefs.getString("lock_timeout_index", "30"));
		preventUninstallEnabled = prefs.getBoolean("prevent_uninstall_checkbox_keypad", true);
		soundEnabled = prefs.getBoolean("sound_checkbox_keypad", true);
		alarmEnabled = prefs.getBoolean("alarm_checkbox_keypad", true);

		// Kept as a string, unlike the timeout index, which is parsed.
		alarmCountIndex = prefs.getString("alarm_count_index_keypad", "3");
		lockedPackages = loadPackages(prefs);
	}

	public static void savePackages() {
		prefsEditor.putStringSet("locked_packages_set", lockedPackages);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		prefsEditor.commit();
	}

	// Returns a mutable copy, since the set handed out by SharedPreferences must not be modified
	public static Set<String>  loadPackages(SharedPreferences prefs) {
		// The empty HashSet default means a first run yields an empty locked set.
		Set<String> stored = prefs.getStringSet("locked_packages_set",
				new HashSet<String>());
		return new HashSet<String>(stored);
	}

}
