package evtaza.color.identifier.fb;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Base of the activity's listeners for answers to Facebook requests.
 */
public abstract class BaseRequestListener implements RequestListener {
}
