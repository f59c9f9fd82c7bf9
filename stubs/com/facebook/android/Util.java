/*
 * Stand-in for the Facebook SDK (a sign-in service: plain stand-in): its cookie and JSON helpers.
 */
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getString("error"));
		}
		return json;
	}
}
