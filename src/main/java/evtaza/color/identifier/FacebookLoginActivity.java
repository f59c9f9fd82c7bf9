package evtaza.color.identifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;

import evtaza.color.identifier.fb.BaseDialogListener;
import evtaza.color.identifier.fb.BaseRequestListener;
import evtaza.color.identifier.fb.SessionEvents;
import evtaza.color.identifier.fb.SessionStore;
import evtaza.color.identifier.view.LoginButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class FacebookLoginActivity extends Activity {

	/*
	 * Facebook application ID.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private static final String TAG = "FacebookLoginActivity";
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

	// private values:
	private LoginButton mLoginButton;
	private Facebook mFacebook;
	private Resources mResources;
	private AsyncFacebookRunner mAsyncRunner;
	private Toast mToast;
	private String mStrImageLink = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);

		mLoginButton = (LoginButton) findViewById(R.id.login);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// Create the Facebook object.
		mFacebook = new Facebook();

		// Instantiate the asynrunner object for asynchronous api calls.
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// set resources:
		mResources = getResources();

		if (getIntent() != null) {
			mStrImageLink = getIntent().getStringExtra(IdentifierActivityHandler.IMAGE_LINK);
		}

		// Initiate the authorize display
		SessionStore.restore(mFacebook, this);

		// hide login button
		mLoginButton.setVisibility(View.INVISIBLE);

		if (mFacebook.isSessionValid()) {
			// publish
			onPublishConfirm();
		} else {
			SessionEvents.addAuthListener(new SampleAuthListener());
			SessionEvents.addLogoutListener(new SampleLogoutListener());
			mLoginButton.init(mFacebook, PERMISSIONS);
		}
	}

	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast.setText(message);
					mToast.show();
				}
			}
		});
	}

	private void onPublishConfirm() {
		String title = mResources.getString(R.string.app_name);
		String message = mResources.getString(R.string.facebook_confirm);
		String yesBtn = mResources.getString(R.string.facebook_confirm_publish);
		String noBtn = mResources.getString(R.string.facebook_confirm_new_account);

		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				publish(FacebookLoginActivity.this);
				finish();
			}
		}).setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unbind facebook if new:
				// Request logout
				mLoginButton.setVisibility(View.INVISIBLE);
				mFacebook.setAccessToken(null);
				mFacebook.setAccessExpires(0);
				Util.clearCookies(FacebookLoginActivity.this);
				SessionStore.clear(FacebookLoginActivity.this);

				SessionEvents.clearAuthListener();

				// login with new account
				SessionEvents.addAuthListener(new SampleAuthListener());
				SessionEvents.addLogoutListener(new SampleLogoutListener());
				mLoginButton.init(mFacebook, PERMISSIONS);
			}
		}).setCancelable(false).show();
	}

	/**
	 * Turns line breaks into HTML breaks, drops control characters and writes
	 * every character other than space, digits and letters as a numeric HTML
	 * entity.
	 * 
	 * @param strSource
	 *            text to transform
	 * @return HTML code
	 */
	public static String transformToHTML(String strSource) {

		StringBuffer stringBuffer = new StringBuffer(strSource);
		int intCurChar;

		// transform the line breaks
		for (int i = 0; i < stringBuffer.length(); i++) {
			if (stringBuffer.charAt(i) == '\n')
				stringBuffer.replace(i, i + 1, "<br />");
		}

		// transform the extra space (first 32 charactor)
		for (int i = 0; i < stringBuffer.length();) {
			intCurChar = stringBuffer.charAt(i);

			// first 32
			if (intCurChar < 32) {
				stringBuffer.replace(i, i + 1, "");
			}
			// extra 32
			else if (intCurChar == 32)
				i++;
			// printable ASCII code (0-9)
			else if ((intCurChar >= '0') && (intCurChar <= '9'))
				i++;
			// printable ASCII code (A-Z)
			else if ((intCurChar >= 'A') && (intCurChar <= 'Z'))
				i++;
			// printable ASCII code (a-z)
			else if ((intCurChar >= 'a') && (intCurChar <= 'z'))
				i++;
			// any other character becomes a numeric entity
			else {
				String strTemp = String.valueOf(intCurChar);
				if (strTemp.length() == 1) {
					strTemp = "00" + strTemp;
				} else if (strTemp.length() == 2) {
					strTemp = "0" + strTemp;
				}

				String strEntity = "&#" + strTemp + ";";
				stringBuffer.replace(i, i + 1, strEntity);
				// skip the inserted entity
				i += strEntity.length();
			}
		}

		return new String(stringBuffer);
	}

	/**
	 * Percent-encodes spaces, tabs and special ASCII characters in the string.
	 * 
	 * @param strSource
	 *            text to transform
	 * @return URL code
	 */
	public static String transformToURL(String strSource) {

		StringBuffer stringBuffer = new StringBuffer(strSource);
		int intCurChar;

		for (int i = 0; i < stringBuffer.length();) {
			intCurChar = stringBuffer.charAt(i);

			// special ASCII codes should be transformed
			switch (intCurChar) {
			case ' ':

				stringBuffer.replace(i, i + 1, "%20");
				i += 3;
				break;
			case '"':

				stringBuffer.replace(i, i + 1, "%22");
				i += 3;
				break;
			case '#':

				stringBuffer.replace(i, i + 1, "%23");
				i += 3;
				break;
			case '%':

				stringBuffer.replace(i, i + 1, "%25");
				i += 3;
				break;
			case '&':

				stringBuffer.replace(i, i + 1, "%26");
				i += 3;
				break;
			case '(':

				stringBuffer.replace(i, i + 1, "%28");
				i += 3;
				break;
			case ')':

				stringBuffer.replace(i, i + 1, "%29");
				i += 3;
				break;
			case '+':

				stringBuffer.replace(i, i + 1, "%2B");
				i += 3;
				break;
			case ',':

				stringBuffer.replace(i, i + 1, "%2C");
				i += 3;
				break;
			case '/':

				stringBuffer.replace(i, i + 1, "%2F");
				i += 3;
				break;
			case ':':

				stringBuffer.replace(i, i + 1, "%3A");
				i += 3;
				break;
			case ';':

				stringBuffer.replace(i, i + 1, "%3B");
				i += 3;
				break;
			case '<':

				stringBuffer.replace(i, i + 1, "%3C");
				i += 3;
				break;
			case '=':

				stringBuffer.replace(i, i + 1, "%3D");
				i += 3;
				break;
			case '>':

				stringBuffer.replace(i, i + 1, "%3E");
				i += 3;
				break;
			case '?':

				stringBuffer.replace(i, i + 1, "%3F");
				i += 3;
				break;
			case '@':

				stringBuffer.replace(i, i + 1, "%40");
				i += 3;
				break;
			case '[':

				stringBuffer.replace(i, i + 1, "%5B");
				i += 3;
				break;
			case ']':

				stringBuffer.replace(i, i + 1, "%5D");
				i += 3;
				break;
			case '^':

				stringBuffer.replace(i, i + 1, "%5E");
				i += 3;
				break;
			case '{':

				stringBuffer.replace(i, i + 1, "%7B");
				i += 3;
				break;
			case '|':

				stringBuffer.replace(i, i + 1, "%7C");
				i += 3;
				break;
			case '}':

				stringBuffer.replace(i, i + 1, "%7D");
				i += 3;
				break;
			case '~':

				stringBuffer.replace(i, i + 1, "%7E");
				i += 3;
				break;
			case '\'':

				stringBuffer.replace(i, i + 1, "%27");
				i += 3;
				break;
			case '\t':

				stringBuffer.replace(i, i + 1, "%09");
				i += 3;
				break;

			default:
				i++;
				break;
			}
		}

		return new String(stringBuffer);
	}

	/**
	 * Check facebook return string and return if successful or not
	 * 
	 * @param strHTMLReturn
	 *            response of the publish request
	 * @return true if the response contains no error
	 */
	private boolean decodePublishReturn(String strHTMLReturn) {
		if (strHTMLReturn != null && strHTMLReturn.length() > 0) {
			if (strHTMLReturn.contains("<HTML>") || strHTMLReturn.contains("<html>")) {
				// read error code
				int iErrorCode = 0;
				try {
					iErrorCode = Integer.parseInt(strHTMLReturn.substring(6, 9));
				} catch (NumberFormatException e) {
					// no error code there: an unknown error
				}

				// decode error code to diagnose

				switch (iErrorCode) {
				case 102:

					// session was expired, revalidate it by log out and request
					// again
					try {
						mFacebook.logout(this);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				case 200:

					// user have't granted the allow acess to publish_stream
					// permission
					try {
						mFacebook.logout(this);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				case 15:

					// invalid parameters
					break;

				case 100:

					// invalid parameters
					break;

				case 242:
					// invalid signatures

					break;
				default:
					break;
				}

				return false;

			} else if (!strHTMLReturn.contains("error_code") && !strHTMLReturn.contains("error")) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Publish image link and comment link on the user's Facebook wall.
	 * 
	 * @param callingContext
	 *            calling context
	 * @return true if the upload thread was started
	 */
	public boolean publish(Context callingContext) {
		boolean boSuccess = false;

		if (mFacebook.isSessionValid()) {
			try {
				Thread upload = new Thread(new Runnable() {

					public void run() {
						try {
							String strEncodedImageLink = FacebookLoginActivity.transformToURL(mStrImageLink);
							String strEncodedComment = FacebookLoginActivity.transformToURL(mResources.getString(R.string.facebook_upload_comment));

							Bundle params = new Bundle();
							params.putString("url", strEncodedImageLink);
							params.putString("comment", strEncodedComment);
							params.putString("method", "links.post");

							String strHTMLReturn = mFacebook.request(params);

							// decode
							if (decodePublishReturn(strHTMLReturn)) {
								showToast(mResources.getString(R.string.facebook_login_success));
							} else {
								showToast(mResources.getString(R.string.facebook_error_network));
							}

						} catch (MalformedURLException e) {
							showToast(mResources.getString(R.string.facebook_error_network));
							e.printStackTrace();
						} catch (IOException e) {
							showToast(mResources.getString(R.string.facebook_error_network));
							e.printStackTrace();
						}

					}

				});

				upload.start();
				boSuccess = true;
			} catch (IllegalThreadStateException e) {

				// handle: no resource
				e.printStackTrace();
			}

		}

		return boSuccess;
	}

	/**
	 * Writes the index of every pixel that is not opaque white into a byte
	 * array.
	 * 
	 * @param bmp
	 *            source bitmap
	 * @return the byte array, or null on failure
	 */
	public byte[] getBytesFromBitmap(Bitmap bmp) {

		byte[] arrBuffer = null;

		try {
			int intHeight = bmp.getHeight();
			int intWidth = bmp.getWidth();

			// reading pixel value
			int[] arrPixels = new int[intHeight * intWidth];
			bmp.getPixels(arrPixels, 0, intWidth, 0, 0, intWidth, intHeight);

			// construct byte stream
			ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(outByteStream);

			for (int i = 0; i < arrPixels.length; i++) {
				if (arrPixels[i] != 0xFFFFFFFF) {
					outputStream.writeInt(i);
					outputStream.flush();
				}
			}

			outByteStream.flush();

			// change to byte
			arrBuffer = outByteStream.toByteArray();

		} catch (Exception e) {
		}

		return arrBuffer;
	}

	// //////////////////////////////////////////////////////
	// internal class for facebook
	// //////////////////////////////////////////////////////
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {

			if (mResources != null) {
				// publish the image link on Facebook; the upload thread
				// shows whether it was posted
				publish(FacebookLoginActivity.this);

				finish();

			}

		}

		public void onAuthFail(String error) {
			if (mResources != null) {
				// login failed: show network error
				showToast(mResources.getString(R.string.facebook_error_network));

				finish();

			}
		}
	}

	// //////////////////////////////////////////////////////
	// internal class for facebook
	// //////////////////////////////////////////////////////
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {

		}
	}

	public class SampleRequestListener extends BaseRequestListener {

		public void onComplete(final String response) {
			try {
				// process the response here: (executed in background thread)
				Util.parseJson(response);
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
		}
	}

	public class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				mAsyncRunner.request(postId, new WallPostRequestListener());
			}
		}
	}

	public class WallPostRequestListener extends BaseRequestListener {

		public void onComplete(final String response) {
			try {
				Util.parseJson(response).getString("message");
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
		}
	}

	public class WallPostDeleteListener extends BaseRequestListener {

		public void onComplete(final String response) {
			if (response.equals("true")) {
			}
		}
	}

	public class SampleUploadListener extends BaseRequestListener {

		public void onComplete(final String response) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	// FLURRY SECTION
	// //////////////////////////////

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
