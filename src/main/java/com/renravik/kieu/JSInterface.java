/*
 * Gives script in a web page two calls, each run against the context given at construction: a
 * short toast, and a dialog that closes on back or on a touch outside it. A null or blank message
 * raises no dialog.
 */
package com.renravik.kieu;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JSInterface {
	Context mContext;

	JSInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void inform(String toast) {
		if (toast != null && !toast.trim().equals("")) {
			// show a cancelable AlertDialog whose message is <b>toast</b>'s
			// value with its first letter capitalized
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
					mContext);
			toast = toast.trim();
			toast = toast.substring(0, 1).toUpperCase() + toast.substring(1);
			dlgAlert.setMessage(toast);
			dlgAlert.setCancelable(true);
			AlertDialog sd = dlgAlert.create();
			sd.setCanceledOnTouchOutside(true);
			sd.show();
		}
	}
}
