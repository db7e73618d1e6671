/*
 * Robolectric tests of startup. The first checks that the manifest's launcher entry opens
 * MainActivity on its start screen with the four navigation buttons. The second checks that the ad
 * banner is hidden when its load fails and that it is retried on a 30-second timer; the stub
 * AdView always fails to load.
 */
package com.renravik.kieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnTheMainScreen() {
		// The launcher's intent, as the manifest gives it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renravik.kieu");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switch_main)).getDisplayedChild());
		assertNotNull(activity.findViewById(R.id.btn_read));
		assertNotNull(activity.findViewById(R.id.btn_gotobookmark));
		assertNotNull(activity.findViewById(R.id.btn_gotopage));
		assertNotNull(activity.findViewById(R.id.btn_gotoline));
	}

	@Test
	public void aFailedAdIsHiddenAndAskedForAgainAfter30Seconds() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View ad = activity.findViewById(R.id.ad);
		// Runs the failure callback that the stub AdView posted, which hides the banner.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, ad.getVisibility());
		// The banner is shown by hand so that only the retry's new failure, at the 30-second mark,
		// can hide it again.
		ad.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, ad.getVisibility());
	}
}
