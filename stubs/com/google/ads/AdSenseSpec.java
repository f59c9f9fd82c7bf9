/*
 * Stand-in for the AdSense for Mobile Apps SDK's ad request (an ad service: plain stand-in). No
 * request is ever sent, so the values the app sets are not kept.
 */
package com.google.ads;

public class AdSenseSpec {
	public enum AdType {
		TEXT
	}

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		return this;
	}
}
