/*
 * Robolectric test of ListAdapterApp. It builds the adapter from a two-item JSON array and
 * inflates each row. It checks the row's title and package text, the label and click of the action
 * button, and the icon that ImageLoader loads off the main thread.
 */
package com.belvitor.zipperlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterAppTest {

	@Test
	public void rowsShowAppsFromJson() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter loads icons through the ImageLoader singleton, so it is initialized before
		// any row is bound.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		// The first app has an icon given as a drawable resource URI and a foreign package. The
		// second has no icon_url and uses this app's own package.
		JSONArray apps = new JSONArray("[{app_name: 'Notes', p_name: 'org.example.notes', icon_url: 'drawable://"
				+ R.drawable.b_1 + "'}, {app_name: 'Zipper', p_name: 'com.belvitor.zipperlockscreen'}]");
		ListAdapterApp adapter = new ListAdapterApp(activity, apps);
		assertEquals(2, adapter.getCount());

		View first = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("Notes", ((TextView) first.findViewById(R.id.txtAdAppTitle)).getText().toString());
		assertEquals("org.example.notes", ((TextView) first.findViewById(R.id.txtAdAppPackage)).getText().toString());
		Button install = first.findViewById(R.id.btnAdAppInstall);
		// A foreign package gets "Install", and clicking it opens its store page; this app's own
		// package gets "Rate Us" instead.
		assertEquals("Install", install.getText().toString());
		install.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=org.example.notes", store.getDataString());
		ImageView logo = first.findViewById(R.id.imgAdAppLogo);
		// Icon decoding is asynchronous. This waits up to 300 × 10 ms, idling the main looper each
		// time so the posted result can set the drawable.
		for (int i = 0; i < 300 && logo.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		BitmapDrawable icon = (BitmapDrawable) logo.getDrawable();
		// Expects the bitmap decoded from b_1 at 6 by 10 pixels.
		assertEquals(6, icon.getBitmap().getWidth());
		assertEquals(10, icon.getBitmap().getHeight());

		View second = adapter.getView(1, null, new FrameLayout(activity));
		assertEquals("Zipper", ((TextView) second.findViewById(R.id.txtAdAppTitle)).getText().toString());
		assertEquals("Rate Us", ((Button) second.findViewById(R.id.btnAdAppInstall)).getText().toString());
		// With no icon_url, nothing is loaded into the logo.
		assertNull(((ImageView) second.findViewById(R.id.imgAdAppLogo)).getDrawable());
	}
}
