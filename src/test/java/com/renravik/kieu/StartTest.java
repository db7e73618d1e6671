package com.renravik.kieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
