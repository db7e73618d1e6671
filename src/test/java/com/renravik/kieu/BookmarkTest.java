/*
 * Robolectric tests that drive MainActivity's bookmark flow through its buttons, menu and dialogs:
 * saving a bookmark from the reader, then listing, opening, deleting and clearing bookmarks. The
 * helpers open the list dialog and render its ListView rows through the adapter, so row text and
 * checkboxes can be read and clicked. Bookmarks arrive either through the UI or directly through
 * Utility.addBookmark. A fresh activity or a reopened dialog then confirms that what is shown was
 * really stored.
 */
package com.renravik.kieu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	/**
	 * Each test gets a new activity, and Robolectric clears SharedPreferences between tests, so
	 * the list starts empty.
	 */
	private MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	private Dialog open() {
		activity.findViewById(R.id.btn_gotobookmark).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private View row(Dialog list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.lv_lsBookmark);
		// A null convertView makes the adapter build a fresh row for that position; the tests read
		// and click views in these rows rather than in a laid-out list.
		return lv.getAdapter().getView(position, null, lv);
	}

	private String rows(Dialog list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_lsBookmark);
		String rows = "";
		for (int i=0; i<lv.getCount(); i++)
			rows += ((TextView) row(list, i).findViewById(R.id.tv_bookmark)).getText()+";";
		return rows;
	}

	@Test
	public void bookmarkDialogSavesThePageWithItsNote() {
		activity.findViewById(R.id.btn_gotopage).performClick();
		Dialog goTo = ShadowDialog.getLatestDialog();
		((EditText) goTo.findViewById(R.id.edt_index)).setText("5");
		goTo.findViewById(R.id.btn_go).performClick();

		shadowOf(activity).clickMenuItem(R.id.action_bookmark);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Đánh dấu trang", shadowOf(dialog).getTitle());
		EditText note = (EditText) dialog.findViewById(R.id.edt_bookmarknote);
		assertEquals("Câu 97", note.getText().toString());
		note.setText("  ghi chú: trang 5  ");
		dialog.findViewById(R.id.btn_bookmark).performClick();

		// A new activity shows the bookmark was persisted and not only held in memory; the note "
		// ghi chú: trang 5  " comes back trimmed and keeps its colon.
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Trang 5 - ghi chú: trang 5;", rows(open()));
	}

	@Test
	public void listOpensDeletesAndClearsBookmarks() {
		Dialog list = open();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_bookmarkempty).getVisibility());
		Utility.addBookmark(activity, "0:a");
		Utility.addBookmark(activity, "1:b");
		Utility.addBookmark(activity, "2:c");
		Utility.addBookmark(activity, "3:d");

		// Two neighbouring checked rows go, and the adapter's two lists stay in step.
		list = open();
		row(list, 1).findViewById(R.id.ck_checkbookmark).performClick();
		row(list, 2).findViewById(R.id.ck_checkbookmark).performClick();
		list.findViewById(R.id.btn_deletebookmark).performClick();
		assertEquals("Trang 1 - a;Trang 4 - d;", rows(list));
		list = open();
		assertEquals("Trang 1 - a;Trang 4 - d;", rows(list));
		// Item 1 is the bookmark stored as "3:d" and shown as "Trang 4", since the shown page is
		// one more than the stored one; clicking it therefore loads kieu_1866_3.html.
		shadowOf((ListView) list.findViewById(R.id.lv_lsBookmark)).performItemClick(1);
		assertEquals("file:///android_asset/kieu_1866_3.html", shadowOf((WebView) activity.findViewById(R.id.wv_content)).getLastLoadedUrl());

		list = open();
		list.findViewById(R.id.btn_clearbookmark).performClick();
		assertEquals("", rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_bookmarkempty).getVisibility());
		assertEquals("", rows(open()));
	}
}
