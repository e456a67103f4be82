/*
 * Polls every 300 ms for the foreground package and opens PasscodeActivity when a package from the
 * saved locked set comes to the front. onStartCommand loads the preference stores and schedules
 * ForegroundCheckTask on the shared Timer. Each tick compares getForegroundPackage with
 * lastForegroundPackage, so only a change of front app can prompt. authorizedPackage and the
 * enter/leave timestamps decide whether a returning app is asked again, and removing the task
 * schedules a restart three seconds later.
 */
package com.talnodex.appleapplock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.talnodex.appleapplock.PasscodeActivity;
import com.talnodex.appleapplock.launcher.LockPrefs;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class RetriveRunningAppService extends Service {
	
	/**
	 * Package that last got a prompt; each new instance resets it to "", so after a restart every
	 * locked app counts as unauthorized.
	 */
	public static String authorizedPackage;
	private static String lastForegroundPackage = "";
	private Set<String> lockedPackages;
	private SharedPreferences lockPrefs;
	private final IBinder binder = new ServiceBinder();
	private String currentPackage = null;
	private Timer timer = new Timer();
	private TimerTask checkTask;
	private SharedPreferences defaultPrefs;
	SharedPreferences timePrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * lastEnteredTime starts at 0, so the first gap in the timeout check is about the whole
	 * current epoch time in milliseconds.
	 */
	long lastLeftTime = System.currentTimeMillis(), lastEnteredTime = 0;
	boolean passcodeShown = false;

	public RetriveRunningAppService() {
		authorizedPackage = "";
	}
	
	public class ServiceBinder extends Binder {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lockPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		timePrefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
		prefsEditor = defaultPrefs.edit();
		restartCheckTask();
		timer.schedule(checkTask, 0, 300);
		return START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent intent) {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intentService = new Intent(getApplicationContext(), getClass());
		intentService.setPackage(getPackageName());
		
		// ELAPSED_REALTIME does not wake the device, so this one-shot restart may wait until it is
		// awake.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
	            SystemClock.elapsedRealtime()+ 3000,
	            PendingIntent.getService(getApplicationContext(), 1, intentService,PendingIntent.FLAG_ONE_SHOT));
		super.onTaskRemoved(intent);
	}
	
	private void restartCheckTask() {
		// Cancelling stops the polling from an earlier onStartCommand; a new task is built because
		// a scheduled TimerTask cannot be scheduled again, and a repeated start would otherwise
		// throw IllegalStateException.
		if (checkTask == null || checkTask.cancel()) {
			checkTask = new ForegroundCheckTask();
		}
	}
	
	class ForegroundCheckTask extends TimerTask {
		
		@Override
		public void run() {
			lockedPackages = LockPrefs.loadPackages(lockPrefs);
			if (lockedPackages == null || lockedPackages.isEmpty()) {
				return;
			}
			
			currentPackage = getForegroundPackage(RetriveRunningAppService.this);
			
			for (String pkg : lockedPackages) {

				
				// Prompts only on the tick where this locked package replaces a different front
				// app, not on every tick while it stays open.
				if (currentPackage.equals(pkg) && !lastForegroundPackage.equals(currentPackage)) {

					// Prompts when the leave/enter gap exceeds LockPrefs.lockTimeoutIndex or the
					// app is not the one last authorized, and only while "lockEnable" in the
					// "time" store is true or unset.
					if(((lastLeftTime - lastEnteredTime > LockPrefs.lockTimeoutIndex )|| !authorizedPackage.equals(pkg)) && timePrefs.getBoolean("lockEnable", true)) {
						
							Intent lockIntent = new Intent(RetriveRunningAppService.this, PasscodeActivity.class);
							lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							lockIntent.putExtra("com.example.lockapp.isservice", true);
							lockIntent.putExtra("change_passcode", false);
							startActivity(lockIntent);
							passcodeShown = true;
							authorizedPackage = pkg;
					}
					// This app's own package, the passcode screen, is never recorded, so going
					// from it back to the locked app does not count as a new entry.
					if (!currentPackage.equals(getPackageName())) {
						lastForegroundPackage = currentPackage;
					}
				} else if(passcodeShown) {
					if(currentPackage.equals(pkg)){
						lastEnteredTime = System.currentTimeMillis();
						
					} else {
						lastLeftTime = System.currentTimeMillis();
					}
				}
			}
			
			if (!currentPackage.equals(getPackageName())) {
				lastForegroundPackage = currentPackage;
			}
		}
		
	}

	// Returns the most recently used package, or "" when usage stats give nothing; UninstallService
	// asks it too
	static String getForegroundPackage(Context context) {


		String currentApp;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
					time - 1000000, time);
			if (appList != null && appList.size() > 0) {
				// Keyed by last-used time so lastKey gives the newest entry; stats sharing a time
				// keep only the later one in the list.
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(),
							usageStats);
				}
				if (mySortedMap != null && !mySortedMap.isEmpty()) {
					currentApp = mySortedMap.get(
							mySortedMap.lastKey()).getPackageName();

				} else {
					currentApp = "";

				}

			} else {
				currentApp = "";
			}
		} else {

			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			ActivityManager.RunningAppProcessInfo currentInfo = processes.get(0);
			currentApp = currentInfo.processName;
		}

		return currentApp;
	}
}
