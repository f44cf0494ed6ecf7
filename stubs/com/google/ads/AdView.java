/*
 * Stand-in for the ad SDK's banner view: no ad service exists here, so it loads and shows nothing.
 * Only the members that the fighters call are written.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the request; there is no ad to fetch. */
	public void loadAd(AdRequest request) {
	}

	/**
	 * Empty here; the SDK's destroy frees the banner.
	 */
	public void destroy() {
	}
}
