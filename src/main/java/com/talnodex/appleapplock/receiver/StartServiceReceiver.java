/*
 * Starts RetriveRunningAppService on any broadcast it receives, unless the system already lists
 * that service as running.
 */
package com.talnodex.appleapplock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnodex.appleapplock.service.RetriveRunningAppService;

public class StartServiceReceiver extends BroadcastReceiver {
	public static StartServiceReceiver instance = new StartServiceReceiver();

	@Override
	public void onReceive(Context context, Intent startIntent) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String service = RetriveRunningAppService.class.getName();
		boolean isRunning = false;
		// Integer.MAX_VALUE asks for the whole list. A match on the class name ends the scan, and
		// the start is then skipped.
		for (ActivityManager.RunningServiceInfo runningService : manager
				.getRunningServices(Integer.MAX_VALUE))
			if (service.equals(runningService.service.getClassName())) {
				isRunning = true;
				break;
			}
		if (isRunning == false)
			context.startService(new Intent(context,
					RetriveRunningAppService.class));
	}
}
