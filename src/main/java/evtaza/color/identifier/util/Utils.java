package evtaza.color.identifier.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

/**
 * Hold miscellaneous utility methods.
 */
public class Utils {
	private static Random generator = new Random();
	private static final String EVTAZA = "ExamplePublisher";

	/**
	 * Get random number in range [nStart, nEnd), or nStart when both are equal
	 * @param nStart Start number
	 * @param nEnd End number
	 * @return Random number, or -1 if the range is invalid
	 */
	public static int getRandomNumber(int nStart, int nEnd) {
		if (generator == null) {
			generator = new Random();
		}

		// Negative bounds and reversed ranges return -1; nEnd of 0 is rejected even when nStart is
		// also 0.
		if (nEnd < nStart || nEnd <= 0 || nStart < 0) {
			return -1;
		}

		int nRet = nEnd - nStart;

		// nextInt needs a positive bound, so an empty range returns nStart directly.
		if (nRet == 0) {
			return nStart;
		}

		// Upper bound is exclusive; for example, 5 and 8 give 5, 6 or 7.
		nRet = nStart + generator.nextInt(nRet);
		return nRet;
	}

	/**
	 * Open search page for publisher via Android market app
	 * @param activity Activity with which this function was called
	 * @return void
	 */
	public static void searchMoreApps(Activity activity) {
		// Any failure, including no market app being installed, is ignored, so the call does
		// nothing.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:" + EVTAZA));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			
		} catch (Exception e) {
			
		}
	}
}
