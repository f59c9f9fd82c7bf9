/*
 * Stand-in for the AdMob SDK's ad view (an ad service: plain stand-in). It fetches and shows no
 * ad; it is an empty view that keeps its listener.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener mAdListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}
}
