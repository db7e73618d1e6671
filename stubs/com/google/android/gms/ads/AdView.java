// Stand-in for the ad service's banner view: there is no ad network here, so every request fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the failure once the current turn ends, so a listener set right after the call hears it.
	 */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				// 2: a network error
				if (listener != null) listener.onAdFailedToLoad(2);
			}
		});
	}
}
