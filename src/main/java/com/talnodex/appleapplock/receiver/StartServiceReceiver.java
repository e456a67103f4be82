package com.talnodex.appleapplock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnodex.appleapplock.service.RetriveRunningAppService;

/**
 * Starts RetriveRunningAppService, typically after a system broadcast, unless a service with the
 * expected class name is already running.
 */
public class StartServiceReceiver extends BroadcastReceiver {
	public static StartServiceReceiver instance = new StartServiceReceiver();

	@Override
	public void onReceive(Context context, Intent startIntent) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The name is package name plus a fixed suffix, so the match holds only if the service
		// class sits directly in the app's root package.
		String service = context.getPackageName() + ".RetriveRunningAppService";
		boolean isRunning = false;
		for (ActivityManager.RunningServiceInfo runningService : manager
				.getRunningServices(Integer.MAX_VALUE))
			if (service.equals(runningService.service.getClassName())) {
				isRunning = true;
				break;
			}
		// Only one start is issued, and only when no matching entry was found.
		if (isRunning == false)
			context.startService(new Intent(context,
					RetriveRunningAppService.class));
	}
}
