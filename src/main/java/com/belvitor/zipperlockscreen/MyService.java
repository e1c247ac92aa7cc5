/*
 * Registers the screen-off receiver in onCreate and unregisters the same instance in onDestroy, so
 * screen-off launches of MainActivity happen only between those two calls.
 */
package com.belvitor.zipperlockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Brings the lock screen up. While it runs it listens for the screen turning off, which only a
 * receiver registered at run time hears, and then starts MainActivity in a new task.
 */
public class MyService extends Service {

	BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lockIntent = new Intent(MyService.this, MainActivity.class);
			// A Service context has no task of its own, so starting an activity from it needs this
			// flag.
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lockIntent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		// Without this the receiver would outlive the service, and later screen-offs would still
		// start MainActivity.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service can only be started, not bound.
		return null;
	}
}
