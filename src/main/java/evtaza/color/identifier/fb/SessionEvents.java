/*
 * Keeps static, process-wide lists of auth and logout listeners. It tells every auth listener, in
 * the order they were added, whether a sign-in succeeded or failed.
 */
package evtaza.color.identifier.fb;

import java.util.LinkedList;

/**
 * Keeps the listeners of the Facebook session and tells the auth listeners how a sign-in ended.
 */
public class SessionEvents {
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	/**
	 * The lists live as long as the class, so clearing them drops listeners left over from earlier
	 * sign-ins.
	 */
	public static void clearAuthListener() {
		mAuthListeners.clear();
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// Iterates over a copy, so a listener may add or clear listeners during its callback
		// without a ConcurrentModificationException.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
