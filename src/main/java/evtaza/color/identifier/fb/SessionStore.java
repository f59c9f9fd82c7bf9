package evtaza.color.identifier.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and expiry) in the app's preferences.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Puts the stored token and expiry into the session.
	 * @return whether the restored session is valid
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences setting = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(setting.getString(TOKEN, null));
		session.setAccessExpires(setting.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
