/*
 * Shows a captured image, passed as a file path extra, behind a non-cancelable dialog of actions:
 * save it as a PNG in external storage and register it with the media scanner, save it then upload
 * it and hand the returned link to FacebookLoginActivity, email the source file, flip the color
 * format, or toggle the torch. State is shared with IdentifierActivity through its static fields:
 * the storage path, the selected color format, the LED object and its on flag. The progress dialog
 * is shown before a save or upload and dismissed when the scan completes or any step fails. Upload
 * work runs on a separate thread, so UI feedback goes through showToast, which posts to the UI
 * thread.
 */
package evtaza.color.identifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ForwardActivity extends Activity {

	private static final String TAG = "ForwardActivity";

	/**
	 * Intent extra key under which onUploadToFacebook passes the parsed image link to
	 * FacebookLoginActivity.
	 */
	public static final String IMAGE_LINK = "Image_Link";

	private static final String IMAGESHACK_API_KEY = "YOUR_IMAGESHACK_API_KEY";
	private static final String IMAGESHACK_UPLOAD_PAGE = "http://www.imageshack.us/upload_api.php";
	// Setting that points the upload at another image host
	public static final String UPLOAD_PAGE_PROPERTY = "imageshack.upload.page";

	private ImageView backgroundLayout;
	private String bitmapFilePath;
	private Resources mResources;
	private Toast mToast;

	/**
	 * Decoded once in onCreate from bitmapFilePath; stays null when the path is null, empty or
	 * undecodable, and then every save returns false.
	 */
	private Bitmap forwardBitmap;

	/**
	 * Kept in a field because the scanner callbacks need the connection object that owns them, to
	 * scan and then disconnect.
	 */
	private MediaScannerConnection mMediaScannerConnection;
	private AlertDialog.Builder mForwardBuilder;
	private AlertDialog mForwardDialog;
	private ProgressDialog mProgressDialog;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save_to_gallery:
				// Save path: onSave is called with saveOnly true, so the scan-complete callback
				// finishes this activity after the file is indexed.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				if (mForwardDialog != null && mForwardDialog.isShowing()) {
					mForwardDialog.dismiss();
				}

				String fileName = createName();
				onSave(fileName, true);
				break;

			case R.id.upload_to_facebook:
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				// The name is fixed on the UI thread and captured, so the worker saves and uploads
				// the same file.
				final String uploadName = createName();
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null active network means no connection, so nothing is saved and only the
				// network error toast is shown.
				if (connectivityManager.getActiveNetworkInfo() != null) {
					// Saving and the HTTP post run off the UI thread; onSave is called with
					// saveOnly false, so the scan callback only dismisses the progress dialog and
					// leaves the activity open for the upload.
					Thread uploadThread = new Thread(new Runnable() {

						@Override
						public void run() {
							if (onSave(uploadName, false)) {
								String pathName = IdentifierActivity.mStrExternalStoragePath + uploadName;
								onUploadToImageShack(pathName);
							}
						}
					});
					uploadThread.start();
				} else {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					showToast(mResources.getString(R.string.facebook_error_network));
				}
				break;

			case R.id.email_photo:
				onSendEmail();
				break;

			case R.id.exotic_colors:
				// Flips between the two formats, saves the choice so it survives restarts, then
				// closes so the caller picks up the new format.
				IdentifierActivity.COLOR_FORMAT_SELECT = IdentifierActivity.COLOR_FORMAT_SELECT == IdentifierActivity.SIMPLE_FORMAT
						? IdentifierActivity.EXOTIC_FORMAT : IdentifierActivity.SIMPLE_FORMAT;
				writePreferences();
				finish();
				break;

			case R.id.toggle_torch:
				if (IdentifierActivity.mLed != null) {
					// mLedOn records the new state so onCreate can turn the LED back on the next
					// time this activity opens.
					if (IdentifierActivity.mLed.isTurnOn()) {
						IdentifierActivity.mLedOn = false;
						IdentifierActivity.mLed.turnOff();
					} else {
						IdentifierActivity.mLedOn = true;
						IdentifierActivity.mLed.turnOn();
					}
					finish();
				}
				break;

			case R.id.cancel:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward);

		// Restores the torch if it was left on.
		if (IdentifierActivity.mLed != null && IdentifierActivity.mLedOn) {
			IdentifierActivity.mLed.turnOn();
		}

		backgroundLayout = (ImageView) findViewById(R.id.forward);
		mResources = getResources();

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		Intent myIntent = getIntent();
		if (myIntent != null) {
			// Path of the image to show and act on; onSendEmail attaches this file directly rather
			// than a saved copy.
			bitmapFilePath = myIntent.getStringExtra(IdentifierActivity.FORWARD);
		}

		if (bitmapFilePath != null && bitmapFilePath.length() != 0) {
			forwardBitmap = BitmapFactory.decodeFile(bitmapFilePath);
		}

		if (backgroundLayout != null && forwardBitmap != null) {
			backgroundLayout.setImageBitmap(forwardBitmap);
		}

		mProgressDialog = new ProgressDialog(ForwardActivity.this);
		mProgressDialog.setMessage(mResources.getString(R.string.saving));
		// Not cancelable, so only the save, scan, upload or error paths dismiss it.
		mProgressDialog.setCancelable(false);

		onShowDialog();
	}

	private void onShowDialog() {
		mForwardBuilder = null;
		mForwardDialog = null;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.forward_dialog,
				(ViewGroup) findViewById(R.id.forward_dialog));
		// The caller sees a canceled result unless something else changes it.
		setResult(RESULT_CANCELED);

		Button btnSaveToGallery = (Button) dialogView.findViewById(R.id.save_to_gallery);
		Button btnUploadToFacebook = (Button) dialogView.findViewById(R.id.upload_to_facebook);
		Button btnEmailPhoto = (Button) dialogView.findViewById(R.id.email_photo);
		Button btnExoticColors = (Button) dialogView.findViewById(R.id.exotic_colors);
		Button btnToggleTorch = (Button) dialogView.findViewById(R.id.toggle_torch);
		Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
		// These two buttons of the shared dialog layout have no role here.
		dialogView.findViewById(R.id.simple_colors).setVisibility(View.GONE);
		dialogView.findViewById(R.id.ral_colors).setVisibility(View.GONE);

		// The format button is labelled with the format it will switch to, not the current one.
		if (IdentifierActivity.COLOR_FORMAT_SELECT == IdentifierActivity.SIMPLE_FORMAT) {
			btnExoticColors.setText(mResources.getString(R.string.exotic_colors));
		} else {
			btnExoticColors.setText(mResources.getString(R.string.simple_colors));
		}

		// With no LED object the torch button is hidden, so its click handler is never reached.
		if (IdentifierActivity.mLed == null) {
			btnToggleTorch.setVisibility(View.GONE);
		} else {
			if (IdentifierActivity.mLedOn) {
				btnToggleTorch.setText(mResources.getString(R.string.toggle_torch_disable));
			} else {
				btnToggleTorch.setText(mResources.getString(R.string.toggle_torch_enable));
			}
		}

		btnSaveToGallery.setOnClickListener(mOnClickListener);
		btnUploadToFacebook.setOnClickListener(mOnClickListener);
		btnEmailPhoto.setOnClickListener(mOnClickListener);
		btnExoticColors.setOnClickListener(mOnClickListener);
		btnToggleTorch.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);

		mForwardBuilder = new AlertDialog.Builder(this);
		mForwardBuilder.setView(dialogView);
		mForwardBuilder.setTitle(mResources.getString(R.string.app_name));
		mForwardBuilder.setIcon(R.drawable.icon);
		// Back cannot dismiss the dialog; the buttons are the only way out.
		mForwardBuilder.setCancelable(false);
		mForwardDialog = mForwardBuilder.create();
		mForwardDialog.show();
	}

	private void onSendEmail() {
		String emailSubject = mResources.getString(R.string.email_subject_send_picture);

		Intent intentEmail = new Intent(Intent.ACTION_SEND);
		intentEmail.setType("plain/text");
		intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		intentEmail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + bitmapFilePath));
		intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, "");

		try {
			startActivity(intentEmail);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Callable from the upload thread because the work is posted to the UI thread; the single
	 * Toast is cancelled and reused, so a new message replaces any one still showing.
	 */
	public void showToast(final String message) {
		ForwardActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast.setText(message);
					mToast.show();
				}
			}
		});
	}

	private void writePreferences() {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(IdentifierActivity.COLOR_FORMAT,
				IdentifierActivity.COLOR_FORMAT_SELECT);
		// commit writes synchronously, so the value is stored before the activity finishes.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a yyyyMMddHHmmss.png name; Calendar.MONTH is zero-based, so month index 2 plus 1 is
	 * formatted as "03". Two saves within the same second get the same name, and save then
	 * overwrites the earlier file.
	 */
	private String createName() {
		Calendar calendar = Calendar.getInstance();

		String imageName = "";
		imageName += calendar.get(Calendar.YEAR);
		imageName += String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		imageName += String.format("%02d", calendar.get(Calendar.DATE));
		imageName += String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
		imageName += String.format("%02d", calendar.get(Calendar.MINUTE));
		imageName += String.format("%02d", calendar.get(Calendar.SECOND));
		imageName += ".png";

		return imageName;
	}

	/**
	 * Returns true as soon as the PNG is written; the media scan runs asynchronously afterward,
	 * and returns false after dismissing the progress dialog and showing the save error if writing
	 * fails.
	 */
	private boolean onSave(String fileName, final boolean saveOnly) {
		if (!save(IdentifierActivity.mStrExternalStoragePath, fileName)) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			showToast(mResources.getString(R.string.save_error));
			return false;
		}

		// A null MIME type lets the scanner infer it from the .png extension.
		final String mimeType = null;
		final String filePath = IdentifierActivity.mStrExternalStoragePath + fileName;

		try {
			mMediaScannerConnection = new MediaScannerConnection(ForwardActivity.this,
					new MediaScannerConnection.MediaScannerConnectionClient() {

						@Override
						public void onMediaScannerConnected() {
							// Scanning can only start once the connection reports it is connected.
							mMediaScannerConnection.scanFile(filePath, mimeType);
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							if (saveOnly) {
								finish();
							}

							mMediaScannerConnection.disconnect();
						}
					});

			mMediaScannerConnection.connect();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Creates the directory and file as needed; filepath must end with a separator because the
	 * name is appended by plain concatenation. The result is the compress outcome, or false on a
	 * null bitmap or an I/O error.
	 */
	public boolean save(String filepath, String filename) {
		if (forwardBitmap != null) {
			FileOutputStream fos = null;
			try {
				File dir = new File(filepath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(filepath + filename);
				if (!file.exists()) {
					file.createNewFile();
				}

				fos = new FileOutputStream(file);
				// Compresses an ARGB_8888 copy rather than the decoded bitmap; the quality value
				// of 100 has no effect for PNG, which is lossless.
				Bitmap b = forwardBitmap.copy(Bitmap.Config.ARGB_8888, false);
				return b.compress(Bitmap.CompressFormat.PNG, 100, fos);

			} catch (FileNotFoundException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} finally {
				// The stream is flushed and closed on success and on failure.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	private void onUploadToImageShack(String filePath) {
		HttpClient httpClient = new DefaultHttpClient();
		// A system property with this key replaces the default upload URL.
		HttpPost httpPost = new HttpPost(System.getProperty(UPLOAD_PAGE_PROPERTY, IMAGESHACK_UPLOAD_PAGE));

		File imageFile = new File(filePath);
		if (imageFile != null && imageFile.exists()) {
			MultipartEntity multipartEntity = new MultipartEntity();
			FileBody filebody = new FileBody(imageFile, "image/png");
			multipartEntity.addPart("fileupload", filebody);
			// The file and the API key are sent as multipart parts named fileupload and key.
			multipartEntity.addPart("key", new StringBody(IMAGESHACK_API_KEY, ContentType.TEXT_PLAIN));
			httpPost.setEntity(multipartEntity);

			String linkComplete = "";
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				String responseXml = "";
				int current;
				// Reads the body byte by byte, turning each byte into one char, so only
				// single-byte text comes through unchanged.
				while ((current = inputStream.read()) != -1) {
					responseXml += (char) current;
				}

				// The uploaded image URL is enclosed in <image_link> tags of the XML response
				String urlBegin = "<image_link>";
				String urlEnd = "</image_link>";

				// For example, in "<image_link>X</image_link>" the open tag is at 0 and the close
				// tag at 13, so substring(0 + 12, 13) gives "X".
				int imageLinkBegin = responseXml.indexOf(urlBegin);
				int imageLinkEnd = responseXml.indexOf(urlEnd);

				if (imageLinkBegin < 0 || imageLinkEnd < imageLinkBegin
						|| imageLinkEnd > responseXml.length()) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				// With no closing tag imageLinkEnd is -1, so substring throws
				// StringIndexOutOfBoundsException and the image-host error toast is shown below.
				linkComplete = responseXml.substring(imageLinkBegin + urlBegin.length(),
						imageLinkEnd);

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// The action dialog is closed only once a link has been extracted.
				if (mForwardDialog != null && mForwardDialog.isShowing()) {
					mForwardDialog.dismiss();
				}

				onUploadToFacebook(linkComplete);

			} catch (ClientProtocolException e) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showToast(mResources.getString(R.string.facebook_error_network));
				Log.e(TAG, e.getMessage());
			} catch (StringIndexOutOfBoundsException e) {
				showToast(mResources.getString(R.string.facebook_error_imageshack));
			} catch (IOException e) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showToast(mResources.getString(R.string.facebook_error_network));
				Log.e(TAG, e.getMessage());
			}
		} else {
			// If the saved file cannot be found, nothing is uploaded and the activity closes.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			finish();
		}
	}

	private void onUploadToFacebook(String imageLink) {
		Intent intent = new Intent();
		intent.setClass(ForwardActivity.this, FacebookLoginActivity.class);
		intent.putExtra(IMAGE_LINK, imageLink);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		// Menu and search are consumed so they do nothing while the dialog is up; every other key,
		// back included, gets the default handling.
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		default:
			return super.onKeyDown(keyCode, msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result delivered here closes this activity, whatever the request or result code.
		finish();
	}
}
