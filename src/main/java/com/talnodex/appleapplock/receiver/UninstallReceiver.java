/*
 * Starts UninstallService on any broadcast it receives.
 */
package com.talnodex.appleapplock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnodex.appleapplock.service.UninstallService;

import java.util.Iterator;

public class UninstallReceiver extends BroadcastReceiver {
	public static UninstallReceiver instance = new UninstallReceiver();

	@Override
	public void onReceive(Context context, Intent startIntent) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String service = UninstallService.class.getName();
		Iterator<ActivityManager.RunningServiceInfo> iterator = manager
				.getRunningServices(Integer.MAX_VALUE).iterator();
		boolean isRunning = false;
		// The service is started before the running list is checked
		while (true) {
			if (isRunning == false)
				context.startService(new Intent(context, UninstallService.class));
			if (!iterator.hasNext()
					|| !service.equals(iterator.next().service.getClassName()))
				return;
			isRunning = true;
		}
	}
}
