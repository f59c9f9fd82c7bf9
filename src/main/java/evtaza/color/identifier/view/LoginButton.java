package evtaza.color.identifier.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import evtaza.color.identifier.fb.SessionEvents;
import evtaza.color.identifier.fb.SessionStore;

/**
 * Facebook sign-in. The activity keeps the button hidden, so init() starts the sign-in itself.
 */
public class LoginButton extends ImageButton {
	private Facebook mFb;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Signs in through the Facebook object; on success the session is stored and reported
	 * through SessionEvents, and a failure is reported there too.
	 */
	public void init(Facebook fb, String[] permissions) {
		mFb = fb;
		mFb.authorize((Activity) getContext(), permissions, new LoginDialogListener());
	}

	private final class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFb, getContext());
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
}
