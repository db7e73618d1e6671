/*
 * One bookmark: a zero-based page, its note, and its list checkbox state.
 */
package com.renravik.kieu;

public class BookmarkItem {
	public int page;
	public String note;
	public boolean check;
}
