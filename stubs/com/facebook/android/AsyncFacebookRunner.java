/*
 * Stand-in for the Facebook SDK (a sign-in service: plain stand-in): hands a request for a graph
 * path to the stand-in Facebook object and its answer to the listener.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class AsyncFacebookRunner {
	private static final String TAG = "AsyncFacebookRunner";

	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		Bundle parameters = new Bundle();
		parameters.putString("path", graphPath);
		try {
			listener.onComplete(mFacebook.request(parameters));
		} catch (IOException e) {
			Log.e(TAG, "request " + graphPath, e);
		}
	}
}
