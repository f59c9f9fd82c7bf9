/*
 * Stand-in for the AdMob SDK's ad view (an ad service: plain stand-in). It fetches and shows no
 * ad, so it never calls the listener; it is an empty view.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
	}
}
