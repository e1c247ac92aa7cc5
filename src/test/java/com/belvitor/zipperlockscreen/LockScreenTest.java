/*
 * Robolectric tests of MainActivity as the lock screen. Each test stages preferences on a shared
 * editor and a sticky battery broadcast, and then builds the activity with start(), which commits
 * the preferences first. The tests cover the clock, date and battery display, names and photos
 * from preferences, the zipper drag animation and unlock, the optional PIN pad, and the back key.
 * The clock text comes from a background thread, so tests poll with tick() before reading it.
 */
package com.belvitor.zipperlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * The shared editor's changes stay pending until start() commits them, so a test must put
	 * preferences before calling start().
	 */
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();

	@Before
	public void battery() {
		// A sticky broadcast stays stored, so MainActivity's battery receiver gets 80 of 100 as
		// soon as it registers.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	MainActivity start() {
		prefs.commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work the activity posted during setup before the test reads its views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the clock thread's first tick to reach the UI thread. */
	static void tick(Activity activity) throws InterruptedException {
		TextView time = activity.findViewById(R.id.txtScTime);
		// Polls up to 200 × 10 ms until the time field is non-empty, idling the looper so the
		// thread's posted update runs.
		for (int i = 0; i < 200 && time.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Asserts that the text is now, or a moment ago, in the given format. */
	static void assertNow(String pattern, TextView field, long before) {
		String text = field.getText().toString();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The time is taken before and after the read, so a minute rolling over in between does
		// not fail the check.
		assertTrue(text, text.equals(format.format(new Date(before))) || text.equals(format.format(new Date())));
	}

	static int resId(android.graphics.drawable.Drawable drawable) {
		// Identifies which drawable resource a view shows, since drawables themselves cannot be
		// compared by value.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static TextView text(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void launcherStartsLockScreen() throws Exception {
		// Resolves the launcher activity from the manifest, so the check covers the declared entry
		// point and not just MainActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		long before = System.currentTimeMillis();
		tick(activity);
		assertTrue(activity instanceof MainActivity);
		assertNow("HH:mm", text(activity, R.id.txtScTime), before);
		assertNow("EEEE, MMM d", text(activity, R.id.txtScDate), before);
		assertEquals("80%", text(activity, R.id.txtBattry).getText().toString());
	}

	@Test
	public void batteryShowsPercentAndQuarterIcon() {
		// 45 of 100 is shown as "45%" with the b_3 battery icon.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		MainActivity activity = start();
		assertEquals("45%", text(activity, R.id.txtBattry).getText().toString());
		assertEquals(R.drawable.b_3, resId(((ImageView) activity.findViewById(R.id.imgBattery)).getDrawable()));

		// This replaces the sticky intent with one that has no level or scale. A fresh activity
		// then shows "50%".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals("50%", text(start(), R.id.txtBattry).getText().toString());
	}

	@Test
	public void namesAndPhotosComeFromPreferences() {
		Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 3 × 2 PNG, Base64-encoded with flag 0, is stored for photo 1. Photo 2 holds text
		// that does not decode to an image, so its view stays empty.
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		prefs.putString("SET_NAME1", "Ann").putString("SET_NAME2", "Bob").putInt("SET_NAME_COLOR", Color.RED)
				.putString("IMG_SHOW1", Base64.encodeToString(png.toByteArray(), 0))
				.putString("IMG_SHOW2", "not a photo");
		MainActivity activity = start();
		assertEquals("Ann", text(activity, R.id.txtShowName1).getText().toString());
		assertEquals("Bob", text(activity, R.id.txtShowName2).getText().toString());
		assertEquals(Color.RED, text(activity, R.id.txtShowName2).getCurrentTextColor());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageShowPhoto1)).getDrawable()).getBitmap();
		assertEquals(3, shown.getWidth());
		assertEquals(2, shown.getHeight());
		assertNull(((ImageView) activity.findViewById(R.id.imageShowPhoto2)).getDrawable());
	}

	@Test
	public void clockFollowsTimeFormat() throws Exception {
		MainActivity activity = start();
		tick(activity);
		// With no format saved, txtScTimeAm holds a space and one or two digits.
		assertTrue(text(activity, R.id.txtScTimeAm).getText().toString().matches(" \\d{1,2}"));

		// Format 0 switches to "hh:mm" with the AM/PM marker after a space.
		prefs.putInt("SET_TIME_FORMATE", 0);
		activity = start();
		long before = System.currentTimeMillis();
		tick(activity);
		assertNow("hh:mm", text(activity, R.id.txtScTime), before);
		assertNow(" a", text(activity, R.id.txtScTimeAm), before);

		// Destroying the activity must stop the clock thread; this waits up to 5 s for it to end.
		activity = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
		activity.myThread.join(5000);
		assertFalse(activity.myThread.isAlive());
	}

	static void touch(Activity activity, int action, float x, float y) {
		activity.findViewById(R.id.Myimage).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static int frame(Activity activity) {
		return resId(activity.findViewById(R.id.imageView1).getBackground());
	}

	/** Drags down the left edge to the last frame, checking each frame on the way. */
	static void dragOpen(MainActivity activity) {
		int height = activity.findViewById(R.id.imageView1).getHeight();
		// Presses at the left edge, in the middle of the first tenth of the height. Each move then
		// goes to the middle of tenth i: for height 1000 that is y = 50, 150, …, 950, and frame
		// bg[0][i] is expected at each step.
		touch(activity, MotionEvent.ACTION_DOWN, 5, height / 20);
		for (int i = 0; i < 10; i++) {
			touch(activity, MotionEvent.ACTION_MOVE, 5, height * i / 10 + height / 20);
			assertEquals(activity.bg[0][i], frame(activity));
		}
	}

	@Test
	public void zipperDragUnlocks() {
		MainActivity activity = start();
		View surface = activity.findViewById(R.id.Myimage);
		int height = surface.getHeight();
		assertEquals(activity.findViewById(R.id.imageView1).getHeight(), height);
		assertEquals(R.drawable.zz_aaa_1, frame(activity));

		// A press at mid height jumps to zz_aaa_6. A move far to the right leaves the frame
		// unchanged, and release snaps back to zz_aaa_1 without unlocking.
		touch(activity, MotionEvent.ACTION_DOWN, 5, height / 2);
		assertEquals(R.drawable.zz_aaa_6, frame(activity));
		touch(activity, MotionEvent.ACTION_MOVE, surface.getWidth() / 2, 1);
		assertEquals(R.drawable.zz_aaa_6, frame(activity));
		touch(activity, MotionEvent.ACTION_UP, 5, height / 2);
		assertEquals(R.drawable.zz_aaa_1, frame(activity));
		assertFalse(activity.isFinishing());

		dragOpen(activity);
		assertTrue(activity.isFinishing());
		// A full drag finishes the activity and vibrates for 30 ms.
		assertEquals(30L, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void pinPadUnlocksOnlyWithStoredPin() {
		// With a PIN enabled, a full drag shows the pad and hides the top and name rows instead of
		// finishing.
		prefs.putInt("CHK_ENABLE_PWD", 1).putString("SET_PASSWORD", "2580");
		MainActivity activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.linPwdMain).getVisibility());
		dragOpen(activity);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linPwdMain).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linMainTop).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linMainName).getVisibility());

		int[] keys = { R.id.txt2, R.id.txt5, R.id.txt8 };
		int[] dots = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4 };
		// Four wrong digits fill every dot with password_dot2 without finishing. Entry then starts
		// over, since the next keys fill the dots from the first one with password_dot1.
		for (int i = 0; i < 4; i++) {
			activity.findViewById(R.id.txt1).performClick();
		}
		assertFalse(activity.isFinishing());
		for (int dot : dots) {
			assertEquals(R.drawable.password_dot2, resId(activity.findViewById(dot).getBackground()));
		}
		for (int i = 0; i < 3; i++) {
			activity.findViewById(keys[i]).performClick();
			assertEquals(R.drawable.password_dot1, resId(activity.findViewById(dots[i]).getBackground()));
		}
		assertFalse(activity.isFinishing());
		// The fourth digit completes 2580, which matches SET_PASSWORD and unlocks.
		activity.findViewById(R.id.txt0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyKeepsLockScreenOpen() {
		MainActivity activity = start();
		// A full back press, down and up, must not close the lock screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
