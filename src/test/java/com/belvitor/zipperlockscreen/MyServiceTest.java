/*
 * Robolectric tests of MyService. They check that MainActivity starts the service only when the
 * CHK_ENABLE preference is 1, and that the running service answers screen-off by starting
 * MainActivity in a new task until it is destroyed.
 */
package com.belvitor.zipperlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void lockScreenStartsServiceOnlyWhenEnabled() {
		// A sticky battery intent, 9 of 10, lets MainActivity's battery receiver get data as soon
		// as it registers.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 9)
				.putExtra(BatteryManager.EXTRA_SCALE, 10));
		Robolectric.buildActivity(MainActivity.class).setup();
		// With CHK_ENABLE unset, no service start is recorded.
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CHK_ENABLE", 1).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The shadow records starts without running the service, so only the target class is
		// checked.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void screenOffBringsLockScreenUp() {
		// create() runs onCreate, which registers the screen-off receiver.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts are delivered on the main looper, so it is idled before checking for a
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// After destroy the receiver is unregistered, so the same broadcast must start nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
