/*
 * Stand-in for the AdSense for Mobile Apps SDK's ad view (an ad service: plain stand-in). It
 * requests and shows no ad; it is an empty view.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GoogleAdView extends View {
	private static final String TAG = "GoogleAdView";

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAds(AdSenseSpec adSenseSpec) {
		Log.i(TAG, "showAds: no ad service here");
	}
}
