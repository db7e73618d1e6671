/*
 * Stores bookmarks as one newline-joined string in the default SharedPreferences. addBookmark
 * appends a single line, getAllBookmarks parses every line back into a BookmarkItem, and
 * saveAllBookmarks rebuilds the whole string from a list. There is no per-item edit, so any change
 * goes through reading the list, changing it and saving it all back.
 */
package com.renravik.kieu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Utility {
	/**
	 * Bookmarks are kept in the default SharedPreferences under this key, one "page:note" a line.
	 */
	private static final String BOOKMARKS = "bookmarks";

	/**
	 * Appends one bookmark given as "page:note".
	 */
	public static void addBookmark(Context context, String bookmark) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String all = settings.getString(BOOKMARKS, "");
		// The empty check keeps the first bookmark from starting with a blank line: "" plus "5:x"
		// stores "5:x", and then adding "7:y" gives "5:x\n7:y".
		settings.edit().putString(BOOKMARKS, all.equals("") ? bookmark : all+"\n"+bookmark).commit();
	}

	/**
	 * The bookmarks in the order added.
	 */
	public static ArrayList<BookmarkItem> getAllBookmarks(Context context) {
		ArrayList<BookmarkItem> lsBookmarks = new ArrayList<BookmarkItem>();
		String all = PreferenceManager.getDefaultSharedPreferences(context).getString(BOOKMARKS, "");
		// An empty store splits into one empty string, which has no ':' and is skipped, so the
		// result is an empty list.
		for (String str : all.split("\n")) {
			// Split at the first ':' only, since a note may hold colons.
			int i = str.indexOf(":");
			if (i<0) continue;
			BookmarkItem item = new BookmarkItem();
			// If the text before the ':' is not an integer, parseInt throws and the whole read
			// fails.
			item.page = Integer.parseInt(str.substring(0, i));
			item.note = str.substring(i+1);
			lsBookmarks.add(item);
		}
		return lsBookmarks;
	}

	/**
	 * Replaces the stored bookmarks with the given list.
	 */
	public static void saveAllBookmarks(Context context, ArrayList<BookmarkItem> lsBookmarks) {
		StringBuilder all = new StringBuilder();
		for (BookmarkItem item : lsBookmarks) {
			if (all.length()>0) all.append("\n");
			all.append(item.page).append(":").append(item.note);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BOOKMARKS, all.toString()).commit();
	}
}
