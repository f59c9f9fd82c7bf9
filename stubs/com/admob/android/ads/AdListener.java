/*
 * Stand-in for the AdMob SDK's ad listener (an ad service: plain stand-in). The stand-in AdView
 * never receives an ad, so it calls none of these.
 */
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
