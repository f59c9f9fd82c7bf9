package evtaza.color.identifier.util;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes the activity once it has been open for five minutes, so that an unattended capture
 * screen doesn't keep the camera and the screen on.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable finishRunnable;

	public InactivityTimer(final Activity activity) {
		finishRunnable = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishRunnable);
	}
}
