/*
 * Stand-in for the Facebook SDK (a sign-in service: plain stand-in). It reaches no server:
 * authorize() signs in at once with a stand-in token that is valid for an hour, and request()
 * logs the method and parameters that it was given and answers with no error.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeSet;

public class Facebook {
	private static final String TAG = "Facebook";
	private static final long SESSION_LENGTH = 60L * 60L * 1000L;

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken("stand-in-token-" + System.currentTimeMillis());
		setAccessExpires(System.currentTimeMillis() + SESSION_LENGTH);

		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000L));
		listener.onComplete(values);
	}

	public String request(Bundle parameters) throws MalformedURLException, IOException {
		StringBuilder logged = new StringBuilder("request");
		for (String key : new TreeSet<String>(parameters.keySet())) {
			logged.append(' ').append(key).append('=').append(parameters.getString(key));
		}
		Log.i(TAG, logged.toString());
		return "{}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		Util.clearCookies(context);
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
