package evtaza.color.identifier.fb;

import android.util.Log;

import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Base of the activity's Facebook dialog listeners: an error or a cancel is only logged.
 */
public abstract class BaseDialogListener implements DialogListener {
	private static final String TAG = "BaseDialogListener";

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, e.getMessage());
	}

	public void onCancel() {
	}
}
