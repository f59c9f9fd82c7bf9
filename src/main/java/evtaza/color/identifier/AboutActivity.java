/*
 * Shows the about screen, whose two buttons either open an email composer with a preset subject or
 * start a market search for more apps. An analytics session is kept open from onStart to onStop.
 */
package evtaza.color.identifier;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;

import evtaza.color.identifier.util.Utils;

public class AboutActivity extends Activity {
	private static final String TAG = "AboutActivity";

	/**
	 * One listener serves both buttons and tells them apart by view id; a click on any other view
	 * does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.email_btn:
				onSendEmail();
				break;
			case R.id.more_app_btn:
				Utils.searchMoreApps(AboutActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		findViewById(R.id.email_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.more_app_btn).setOnClickListener(mOnClickListener);
	}

	/**
	 * Sends an ACTION_SEND intent that carries only a subject. When no app can take it, the
	 * ActivityNotFoundException is logged and the screen stays as it is instead of crashing.
	 */
	private void onSendEmail() {
		Intent intentEmail = new Intent(Intent.ACTION_SEND);
		intentEmail.setType("plain/text");
		intentEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));

		try {
			startActivity(intentEmail);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started here and ended in onStop, so each session spans the time the screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
