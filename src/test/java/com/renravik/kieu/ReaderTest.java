/*
 * Robolectric tests of MainActivity's reader: opening it, turning pages by fling, going to a page
 * or line through dialogs, the back button, which menu items are visible, the note setting and the
 * page script's bridge. A page is identified by the file name in the WebView's last loaded URL:
 * gt.html is the introduction, and kieu_1866_N.html is page N+1 of 136. The helpers synthesise a
 * three-event horizontal swipe, read a label only while it is visible, and open a go-to dialog
 * with its field already filled.
 */
package com.renravik.kieu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	private WebView web() {
		return (WebView) activity.findViewById(R.id.wv_content);
	}

	private String page() {
		String url = shadowOf(web()).getLastLoadedUrl();
		return url.substring(url.lastIndexOf('/')+1);
	}

	private String label(int id) {
		TextView tv = (TextView) activity.findViewById(id);
		// A hidden label reads as empty, which lets the tests check both the label's text and that
		// the overlay has timed out.
		return tv.getVisibility()==View.VISIBLE ? tv.getText().toString() : "";
	}

	/**
	 * Sends down, move and up events 50 ms apart at y=300. As the tests below expect, a fall in x
	 * (400 to 100) turns forward and a rise turns back.
	 */
	private void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t+50, MotionEvent.ACTION_MOVE, (fromX+toX)/2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t+100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private Dialog goTo(int button, String value) {
		activity.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_index)).setText(value);
		return dialog;
	}

	@Test
	public void readOpensTheIntroductionThenThePageLastRead() {
		activity.findViewById(R.id.btn_read).performClick();
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switch_main)).getDisplayedChild());
		assertEquals("gt.html", page());
		assertEquals("", label(R.id.tv_location));
		// Swiping onto page 1 records it as the page last read, which the new activity below
		// reopens.
		fling(400, 100);

		activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.btn_read).performClick();
		assertEquals("kieu_1866_0.html", page());
		assertEquals("Trang 1/136", label(R.id.tv_location));
		assertEquals("Câu 1-24", label(R.id.tv_line));
		// The location and line labels show when the page opens and are hidden once two seconds of
		// main-looper time have passed.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("", label(R.id.tv_location));
		assertEquals("", label(R.id.tv_line));
	}

	@Test
	public void flingsTurnPagesAndStopAtBothEnds() {
		activity.findViewById(R.id.btn_read).performClick();
		fling(100, 400);
		assertEquals("gt.html", page());
		fling(400, 100);
		assertEquals("kieu_1866_0.html", page());
		fling(400, 100);
		assertEquals("kieu_1866_1.html", page());

		// Page 136 is the last one, kieu_1866_135.html, so a forward fling from it leaves the page
		// unchanged.
		goTo(R.id.btn_gotopage, "136").findViewById(R.id.btn_go).performClick();
		fling(400, 100);
		assertEquals("kieu_1866_135.html", page());
		fling(100, 400);
		assertEquals("kieu_1866_134.html", page());
	}

	@Test
	public void goToPageKeepsFieldAndSeekBarInStep() {
		// An entry over 136 is clamped, so both the seek bar and the field show 136.
		Dialog dialog = goTo(R.id.btn_gotopage, "200");
		assertEquals("Tới trang", shadowOf(dialog).getTitle());
		SeekBar seek = (SeekBar) dialog.findViewById(R.id.seek_index);
		assertEquals(136, seek.getProgress());
		EditText field = (EditText) dialog.findViewById(R.id.edt_index);
		assertEquals("136", field.getText().toString());
		// Clearing the field leaves the seek bar at its last value instead of moving it.
		field.setText("");
		assertEquals(136, seek.getProgress());
		// Typed digit by digit, each at the cursor.
		field.getText().insert(field.getSelectionStart(), "1");
		field.getText().insert(field.getSelectionStart(), "2");
		assertEquals("12", field.getText().toString());
		dialog.findViewById(R.id.btn_go).performClick();
		// Page 12 is file index 11.
		assertEquals("kieu_1866_11.html", page());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void goToLineOpensThePageHoldingTheLine() {
		Dialog dialog = goTo(R.id.btn_gotoline, "97");
		assertEquals("Tới câu", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.btn_go).performClick();
		assertEquals("kieu_1866_4.html", page());
		assertEquals("Câu 97-120", label(R.id.tv_line));

		goTo(R.id.btn_gotoline, "0").findViewById(R.id.btn_go).performClick();
		assertEquals("gt.html", page());
	}

	@Test
	public void backLeavesTheReaderThenTheApp() {
		activity.findViewById(R.id.btn_read).performClick();
		activity.onBackPressed();
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switch_main)).getDisplayedChild());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds a menu outside any action bar and runs both the create and the prepare callback, as
	 * the framework does before showing a menu.
	 */
	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void readerItemsShowOnlyOnANumberedPage() {
		assertTrue(menu().findItem(R.id.action_settings).isVisible());
		assertFalse(menu().findItem(R.id.action_bookmark).isVisible());
		activity.findViewById(R.id.btn_read).performClick();
		assertFalse(menu().findItem(R.id.action_gotoline).isVisible());
		fling(400, 100);
		Menu menu = menu();
		for (int i=0; i<=4; i++)
			assertTrue(menu.getItem(i).isVisible());
	}

	@Test
	public void settingsDecideTheNotesOfEveryPage() {
		activity.findViewById(R.id.btn_read).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// The settings screen is started for a result. Building SettingActivity from that intent
		// and unchecking the box writes the preference, and delivering the result makes the
		// activity push the setting into the page by script.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		PreferenceActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		CheckBoxPreference showNotes = (CheckBoxPreference) settings.findPreference("pref_showfullnote");
		assertEquals("Hiện đầy đủ chú thích", showNotes.getTitle());
		showNotes.setChecked(false);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:setNoteVisibility(false)", shadowOf(web()).getLastLoadedUrl());

		fling(400, 100);
		// onPageFinished is called by hand because Robolectric's WebView loads no page; the newly
		// shown page gets the same setting.
		shadowOf(web()).getWebViewClient().onPageFinished(web(), "file:///android_asset/kieu_1866_0.html");
		assertEquals("javascript:setNoteVisibility(false)", shadowOf(web()).getLastLoadedUrl());
	}

	@Test
	public void pageScriptShowsDialogsAndToasts() {
		// The object registered under the name "Android" is what the page script calls.
		JSInterface android = (JSInterface) shadowOf(web()).getJavascriptInterface("Android");
		// The message arrives trimmed and with its first letter capitalised.
		android.inform("  chú thích: một  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Chú thích: một", shadowOf(dialog).getMessage());
		assertTrue(shadowOf(dialog).isCancelable());
		// A blank message opens no new dialog.
		android.inform(" ");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		android.showToast("Xin chào");
		assertEquals("Xin chào", ShadowToast.getTextOfLatestToast());
	}
}
