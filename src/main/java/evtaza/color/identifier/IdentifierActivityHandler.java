/*
 * Runs a color-identification camera screen as a message-driven state machine on an Android
 * Handler. Request cases ask CameraManager for one preview frame tagged with a reply id, and the
 * matching reply case decodes the YUV bytes into an ARGB bitmap and acts on it. In AUTO the center
 * pixel of each frame is named and shown, then a delayed message requests the next frame for as
 * long as the activity stays in AUTO. Pause freezes one frame as a still; save and email reuse
 * that still or fetch a live frame, while upload acts only on the still and posts it from a worker
 * thread to an image host. The fields carry the last identified color, the last saved file name
 * and the save reason between messages, so each saved overlay shows the most recently identified
 * color.
 */
package evtaza.color.identifier;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import evtaza.color.identifier.camera.CameraManager;
import evtaza.color.identifier.util.ColorUtil;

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

/**
 * This class handles all the messaging which comprises the state machine for
 * color identification.
 */
public final class IdentifierActivityHandler extends Handler{
	/**
	 * The reason for pausing the camera
	 */
	private int mnPauseReason = IdentifierActivity.PAUSE_ONLY;
	/**
	 * ARGB value of the center pixel of the latest auto or manual frame; identifyColor names it,
	 * and save draws it as the circle and the swatch.
	 */
	private int mnColor;
	private MediaScannerConnection mMediaScannerConnection;
	/**
	 * Filled by identifyColor and kept unchanged when the format matches none of its three
	 * branches; they start empty so save can measure and draw them before any color has been
	 * identified.
	 */
	private String mStrColorName = "";
	private String mStrColorCode = "";
	/**
	 * Shown on the main thread before the upload thread starts, and dismissed from that thread on
	 * each of its exit paths.
	 */
	private ProgressDialog mUploadProgressDialog;
	/**
	 * Set by onSave through createName, so it always names the most recent save; callers join it
	 * to the storage path to reach the written file.
	 */
	private String mStrFilename;
	/**
	 * Kept from request_picture because the got_picture reply carries only frame data, not the
	 * reason it was requested.
	 */
	private int mnSaveReason;

	// The activity driven by this handler
	private final IdentifierActivity mActivity;

	/**
	 * This is a rudimentary delay to prevent the color preview from flashing
	 */
	private static final long DELAY = 1000L;

	// API key for ImageShack
	private static final String IMAGESHACK_API_KEY = "YOUR_IMAGESHACK_API_KEY";

	// The api link of image shack
	private static final String IMAGESHACK_UPLOAD_PAGE = "http://www.imageshack.us/upload_api.php";

	// Tag for identifying from which activity this class is called
	private static final String TAG = "IdentifierActivityHandler";

	/**
	 * Extra key under which the returned image link is passed to FacebookLoginActivity.
	 */
	public static final String IMAGE_LINK = "Image_Link";

	/**
	 * The preview must be started before startPreviewAuto asks for a frame; that request is made
	 * only if the activity is already in AUTO.
	 */
	IdentifierActivityHandler(IdentifierActivity activity) {
		mActivity = activity;

		// Start CameraManager
		CameraManager.get().startPreview();

		// Start Auto-ID mode
		startPreviewAuto();

		// Non-cancelable, so the user cannot dismiss it while the upload thread is still running.
		mUploadProgressDialog = new ProgressDialog(mActivity);
		mUploadProgressDialog.setMessage(mActivity.getResources().getString(
				R.string.uploading));
		mUploadProgressDialog.setCancelable(false);
	}

	@Override
	public void handleMessage(Message message) {

		// For frame replies, obj holds the raw YUV bytes, arg1 the width and arg2 the height.
		switch (message.what) {
		case R.id.request_picture:

			mnSaveReason = message.arg1;
			switch (mnSaveReason) {

			// Save into SD card
			case IdentifierActivity.SAVE_ONLY:
				// When paused with a still on screen, that still is saved at once; otherwise a
				// live frame is requested and its got_picture reply performs the save.
				if (mActivity.getState() == IdentifierActivity.PAUSE
						&& mActivity.getBitmap() != null) {
					onSave(mActivity.getBitmap(), false, mnSaveReason);
				} else {
					startRequestImage();
				}
				break;

			// Send Image to Facebook
			case IdentifierActivity.UPLOAD:
				if (mActivity.getState() == IdentifierActivity.PAUSE
						&& mActivity.getBitmap() != null) {
					// onSave returns false only when the file could not be written, so no upload
					// starts without a file on disk.
					if (onSave(mActivity.getBitmap(), false, mnSaveReason)
							&& mnSaveReason == IdentifierActivity.UPLOAD) {
						if (mUploadProgressDialog != null
								&& !mUploadProgressDialog.isShowing()) {
							mUploadProgressDialog.show();
						}
						// Network I/O runs off the main thread; the path is built from the file
						// name that onSave has just set.
						new Thread(new Runnable() {
							@Override
							public void run() {
								onUploadToImageShack(IdentifierActivity.mStrExternalStoragePath
										+ mStrFilename);
							}
						}).start();
					}
				}
				break;

			// Send Email with attachment
			case IdentifierActivity.EMAIL:
				// Same paused-or-live choice as SAVE_ONLY; the live path sends the email from
				// got_picture once its save succeeds.
				if (mActivity.getState() == IdentifierActivity.PAUSE
						&& mActivity.getBitmap() != null) {
					if (onSave(mActivity.getBitmap(), false, mnSaveReason)) {
						onSendEmail(IdentifierActivity.mStrExternalStoragePath
								+ mStrFilename);
					}
				} else {
					startRequestImage();
				}
				break;

			default:
				break;
			}
			break;

		case R.id.got_picture:
			byte[] byteData = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			// One int per pixel: for example, a 640x480 frame gives 307200 ARGB values.
			int[] colors = new int[width * height];

			ColorUtil.decodeYUV(colors, byteData, width, height);
			Bitmap pictureBitmap = Bitmap.createBitmap(colors, width, height,
					Bitmap.Config.ARGB_8888);
			// Only EMAIL goes on after the save; for SAVE_ONLY the media scanner callback in
			// onSave shows the confirmation toast.
			if (onSave(pictureBitmap, false, mnSaveReason) && mnSaveReason == IdentifierActivity.EMAIL) {
				onSendEmail(IdentifierActivity.mStrExternalStoragePath
						+ mStrFilename);
			}
			break;

		case R.id.request_pause:

			// The pause reason decides whether got_pause_camera chains straight into an upload.
			mnPauseReason = message.arg1;

			// Pause Color Identification.
			mActivity.setLastState(mActivity.getState());
			// The state must already be PAUSE, because startPausePreview requests a frame only in
			// that state; the previous state is stored so request_restart can return to it.
			mActivity.setState(IdentifierActivity.PAUSE);

			// Start pausecamera here which is going to capture a picture
			// and stop CameraManager
			startPausePreview();
			break;

		case R.id.got_pause_camera:

			byte[] byteImageData = (byte[]) message.obj;
			int imageWidth = message.arg1;
			int imageHeight = message.arg2;
			int[] imageColors = new int[imageWidth * imageHeight];
			ColorUtil.decodeYUV(imageColors, byteImageData, imageWidth,
					imageHeight);

			Bitmap imageBitmap = Bitmap.createBitmap(imageColors,
					imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			mActivity.setImage(imageBitmap);
			// The preview stops after the frame is shown, so the still stays frozen until
			// request_restart starts it again.
			CameraManager.get().stopPreview();

			// Upload to facebook after photo snapped and displayed
			if (mnPauseReason == IdentifierActivity.PAUSE_AND_UPLOAD) {
				// Re-enters through request_picture with UPLOAD; the state is PAUSE at this point,
				// so the upload branch uses the still just shown.
				Message messageSave = obtainMessage(R.id.request_picture);
				messageSave.arg1 = IdentifierActivity.UPLOAD;
				sendMessage(messageSave);
			}

			break;

		case R.id.request_restart:
			// The preview restarts and the state before the pause is restored; only a restored
			// AUTO resumes the frame loop, while MANUAL waits for request_color_manual.
			if (mActivity.getState() == IdentifierActivity.PAUSE) {
				CameraManager.get().startPreview();
				mActivity.setState(mActivity.getLastState());
			}
			if (mActivity.getState() == IdentifierActivity.AUTO) {
				startPreviewAuto();
			}
			break;

		case R.id.request_color_auto:
			startPreviewAuto();
			break;

		case R.id.request_color_manual:
			startPreviewManual();
			break;

		case R.id.got_color_auto:
			// Each color reply switches the window to fullscreen before the result is shown.
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			byte[] autoByteArray = (byte[]) message.obj;
			int autoWidth = message.arg1;
			int autoHeight = message.arg2;
			int[] autoColorArray = new int[autoWidth * autoHeight];
			ColorUtil.decodeYUV(autoColorArray, autoByteArray, autoWidth,
					autoHeight);

			Bitmap autoImageBitmap = Bitmap.createBitmap(autoColorArray,
					autoWidth, autoHeight, Bitmap.Config.ARGB_8888);
			// Only the center pixel is sampled: for a 640x480 frame that is pixel (320, 240).
			mnColor = autoImageBitmap.getPixel(autoImageBitmap.getWidth() / 2,
					autoImageBitmap.getHeight() / 2);
			// The bitmap is freed at once, since only that single pixel was needed.
			autoImageBitmap.recycle();
			identifyColor(IdentifierActivity.COLOR_FORMAT_SELECT);
			mActivity.mbDialogShown = false;
			// The next frame is requested after DELAY (1000 ms) only while still in AUTO; any
			// other state ends the loop here.
			if (mActivity.getState() == IdentifierActivity.AUTO) {
				sendEmptyMessageDelayed(R.id.next_3_secs, DELAY);
			}
			break;

		case R.id.got_color_manual:
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			byte[] manualByteArray = (byte[]) message.obj;
			int manualWidth = message.arg1;
			int manualHeight = message.arg2;
			int[] manualColorArray = new int[manualWidth * manualHeight];
			ColorUtil.decodeYUV(manualColorArray, manualByteArray, manualWidth,
					manualHeight);

			Bitmap manualImageBitmap = Bitmap.createBitmap(manualColorArray,
					manualWidth, manualHeight, Bitmap.Config.ARGB_8888);
			// Manual mode schedules no follow-up, so each request_color_manual yields exactly one
			// identification.
			mnColor = manualImageBitmap.getPixel(
					manualImageBitmap.getWidth() / 2,
					manualImageBitmap.getHeight() / 2);
			manualImageBitmap.recycle();
			mActivity.mbDialogShown = false;
			identifyColor(IdentifierActivity.COLOR_FORMAT_SELECT);
			break;

		// Delay between each identifications
		case R.id.next_3_secs:
			// The state is checked again because it may have changed during the delay.
			if (mActivity.getState() == IdentifierActivity.AUTO) {
				startPreviewAuto();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the nearest named color in the list chosen by colorFormat, records its name and the
	 * hex code of mnColor, then updates the on-screen color.
	 */
	private void identifyColor(int colorFormat) {
		/**
		 * For the color selector activity, we want to make sure the colour does
		 * not keep flashing which makes it seem very unstable
		 */

		if (colorFormat == IdentifierActivity.SIMPLE_FORMAT) {
			int colorIndex = ColorUtil.getClosestSimpleColor(mnColor);
			mStrColorName = ColorUtil.SIMPLE_COLOR_LIST[colorIndex].colorName;
			mStrColorCode = ColorUtil.getHexadecimalValueFromColor(mnColor);
		} else if (colorFormat == IdentifierActivity.EXOTIC_FORMAT) {
			int colorIndex = ColorUtil.getClosestExoticColor(mnColor);
			mStrColorName = ColorUtil.EXOTIC_COLOR_LIST[colorIndex].colorName;
			mStrColorCode = ColorUtil.getHexadecimalValueFromColor(mnColor);
		} else if (colorFormat == IdentifierActivity.RAL_FORMAT) {
			int colorIndex = ColorUtil.getClosestRalColor(mnColor);
			mStrColorName = ColorUtil.RAL_COLOR_LIST[colorIndex].colorName;
			mStrColorCode = ColorUtil.getHexadecimalValueFromColor(mnColor);
		}
		// In AUTO the counter throttles the text: steps 0 and 1 only recolor without animation and
		// increment, and step 2 falls through, shows code and name with the fade, and resets to 0.
		// Any state other than AUTO always takes the animated branch.
		if (mActivity.mnDelayStep < 2
				&& mActivity.getState() == IdentifierActivity.AUTO) {
			mActivity.mnDelayStep++;
			mActivity.updateColorWithoutAnimation(mnColor);
		} else {
			// else we show color and fade it
			mActivity.mnDelayStep = 0;
			mActivity.updateColorCode(mStrColorCode, mStrColorName);
			mActivity.updateColorWithAnimation(mnColor);
		}
	}

	/**
	 * Returns true once the file is written, even if registering it with the gallery fails; the
	 * gallery scan itself completes asynchronously.
	 */
	private boolean onSave(Bitmap bitmap, boolean recycle, int saveReason) {
		// Names come from the current second, so two saves within the same second share one name
		// and the second write replaces the first file.
		mStrFilename = createName();
		if (!save(bitmap, recycle, IdentifierActivity.mStrExternalStoragePath,
				mStrFilename)) {
			mActivity.showToast(mActivity.getResources().getString(
					R.string.save_error));
			return false;
		}
		final String imagePath = IdentifierActivity.mStrExternalStoragePath
				+ mStrFilename;
		// A null MIME type lets the media scanner infer the type from the ".jpeg" extension.
		final String mimeType = null;
		// Add the image to gallery
		try {
			// The callback chain is connect, then onMediaScannerConnected starting the scan, then
			// onScanCompleted, which disconnects; the field must be assigned before connect so the
			// callbacks can reach it.
			this.mMediaScannerConnection = new MediaScannerConnection(
					mActivity,
					new MediaScannerConnectionClient() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							// Only a plain save shows the confirmation toast; email and upload
							// continue without it.
							if (saveReason == IdentifierActivity.SAVE_ONLY) {
								mActivity
										.showToast(mActivity.getResources()
												.getString(R.string.save_message));
							}
							if (mActivity.mProgressDialog != null
									&& mActivity.mProgressDialog.isShowing()) {
								mActivity.mProgressDialog.dismiss();
								mActivity.mbDialogShown = false;
							}
							mMediaScannerConnection.disconnect();
						}

						@Override
						public void onMediaScannerConnected() {
							mMediaScannerConnection.scanFile(imagePath,
									mimeType);
						}
					});
			mMediaScannerConnection.connect();
		} catch (IllegalStateException e) {
			// A failed gallery registration dismisses the activity's progress dialog and reports
			// an error, but the file already written stays on disk.
			if (mActivity.mProgressDialog != null
					&& mActivity.mProgressDialog.isShowing()) {
				mActivity.mProgressDialog.dismiss();
				mActivity.mbDialogShown = false;
			}
			mActivity.showToast(mActivity.getResources().getString(
					R.string.save_error));
			
		}
		return true;
	}

	/**
	 * This method is called to upload the image into ImageShack
	 * 
	 * @param filePath
	 */
	private void onUploadToImageShack(String filePath) {
		// Runs on the worker thread; the endpoint can be overridden through the system property
		// named by ForwardActivity.UPLOAD_PAGE_PROPERTY and otherwise defaults to
		// IMAGESHACK_UPLOAD_PAGE.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(System.getProperty(
				ForwardActivity.UPLOAD_PAGE_PROPERTY, IMAGESHACK_UPLOAD_PAGE));
		File tempFile = new File(filePath);
		MultipartEntity mpEntity;
		FileBody fileupload;
		if (tempFile != null && tempFile.exists()) {
			mpEntity = new MultipartEntity();
			fileupload = new FileBody(tempFile, "image/jpeg");
			// The multipart body has two fields: the file sent as image/jpeg and the API key sent
			// as plain text.
			mpEntity.addPart("fileupload", fileupload);
			mpEntity.addPart("key", new StringBody(IMAGESHACK_API_KEY, ContentType.TEXT_PLAIN));
			httpPost.setEntity(mpEntity);

			try {
				HttpResponse response = httpclient.execute(httpPost);
				InputStream is = response.getEntity().getContent();
				String msg = "";
				int c;
				// Each byte read is cast straight to a char, so only single-byte characters come
				// through as they were sent.
				while ((c = is.read()) != -1) {
					msg += (char) c;
				}

				// the response is now msg
				int start = msg.indexOf("<image_link>");
				int end = msg.indexOf("</image_link>");

				// no link in the response: restore the preview, the
				// substring below then fails and reports the error
				if (start < 0 || end < start || end > msg.length()) {
					if (mUploadProgressDialog != null
							&& mUploadProgressDialog.isShowing()) {
						mUploadProgressDialog.dismiss();
					}
					// restart the preview on the main thread
					sendEmptyMessage(R.id.request_restart);
				}

				// For a body "<image_link>X</image_link>", start is 0, so the substring runs from
				// 0+12 to end and yields X.
				msg = msg.substring(start + "<image_link>".length(), end);

				// dismiss dialog if shown
				if (mUploadProgressDialog != null
						&& mUploadProgressDialog.isShowing()) {
					mUploadProgressDialog.dismiss();
				}

				// if successful image uploaded to imageshack
				// proceed to upload to facebook
				onUploadToFacebook(msg);
			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException, so this catch has to stay
				// ahead of the IOException one for the code to compile.
				if (mUploadProgressDialog != null
						&& mUploadProgressDialog.isShowing()) {
					mUploadProgressDialog.dismiss();
				}
				mActivity.showToast(mActivity.getResources().getString(
						R.string.facebook_error_network));
				Log.e(TAG, e.getMessage());
			} catch (StringIndexOutOfBoundsException e) {
				// Raised by the substring above when the response lacks the link tags, and
				// reported as an image host error rather than a network error.
				if (mUploadProgressDialog != null
						&& mUploadProgressDialog.isShowing()) {
					mUploadProgressDialog.dismiss();
				}
				mActivity.showToast(mActivity.getResources().getString(
						R.string.facebook_error_imageshack));
				
			} catch (IOException e) {
				if (mUploadProgressDialog != null
						&& mUploadProgressDialog.isShowing()) {
					mUploadProgressDialog.dismiss();
				}
				mActivity.showToast(mActivity.getResources().getString(
						R.string.facebook_error_network));
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				// Any other failure, such as a null response entity, is reported as a network
				// error.
				if (mUploadProgressDialog != null
						&& mUploadProgressDialog.isShowing()) {
					mUploadProgressDialog.dismiss();
				}
				mActivity.showToast(mActivity.getResources().getString(
						R.string.facebook_error_network));
				Log.e(TAG, e.getMessage());
			}

		} else {
			// Got the wrong location
			if (mUploadProgressDialog != null
					&& mUploadProgressDialog.isShowing()) {
				// Reached when no file exists at the given path; the dialog is closed and the
				// preview restart is posted back to this handler.
				mUploadProgressDialog.dismiss();
			}
			// restart the preview on the main thread
			sendEmptyMessage(R.id.request_restart);
		}
	}

	/**
	 * This method is to upload the image into facebook
	 * 
	 * @param facebookImageLink
	 *            : The link of imageshack which hold our uploaded image.
	 */

	private void onUploadToFacebook(String facebookImageLink) {
		// An explicit intent starts FacebookLoginActivity and carries the image link under
		// IMAGE_LINK.
		Intent intent = new Intent();
		intent.setClass(mActivity, FacebookLoginActivity.class);
		intent.putExtra(IMAGE_LINK, facebookImageLink);
		mActivity.startActivity(intent);

	}

	/*
	 * This method is for sending an email with an attachment to the user.
	 */
	private void onSendEmail(String attachmentsURI) {
		String subject = mActivity.getResources().getString(
				R.string.email_subject_send_picture);
		String text = mActivity.getResources().getString(R.string.email_message);
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + attachmentsURI));
		// If no installed app handles ACTION_SEND, the failure is only logged and the user sees
		// nothing.
		try {
			mActivity.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Builds a name of the form yyyyMMddHHmmss followed by ".jpeg" from the local clock, with
	 * every field after the year zero-padded to two digits.
	 */
	private String createName() {
		Calendar calendar = Calendar.getInstance();
		String strFilename = "";
		strFilename += calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added: month index 0 becomes "01".
		strFilename += String.format("%02d",
				(calendar.get(Calendar.MONTH) + 1));
		strFilename += String.format("%02d", (calendar.get(Calendar.DATE)));
		strFilename += String.format("%02d",
				(calendar.get(Calendar.HOUR_OF_DAY)));
		strFilename += String
				.format("%02d", (calendar.get(Calendar.MINUTE)));
		strFilename += String
				.format("%02d", (calendar.get(Calendar.SECOND)));
		strFilename += ".jpeg";
		return strFilename;
	}

	/**
	 * This method is for saving the bitmap into the SD card
	 * 
	 * @param saveImg
	 *            : The image which wants to be saved
	 * @param replaceSrc
	 *            : Whether to recycle the compressed copy afterwards
	 * @param saveFilePath
	 *            : The path of the file
	 * @param fileName
	 *            : The name of the saved file
	 * @return whether the file was written
	 */

	public boolean save(Bitmap saveImg, boolean replaceSrc, String saveFilePath,
			String fileName) {
		// A null bitmap returns false before anything is touched on disk.
		if (null == saveImg) {

			return false;
		}

		File saveFolder;
		File saveFile;
		Bitmap saveMaskBitmap = null;
		Bitmap compressBitmap = null;
		FileOutputStream fos = null;

		try {
			// The folder path is joined directly to the file name, so it must end with a path
			// separator.
			saveFolder = new File(saveFilePath);
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
			saveFile = new File(saveFilePath + fileName);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}

			fos = new FileOutputStream(saveFile);

			Resources res = mActivity.getResources();
			// Drawing happens on a mutable copy, so the source bitmap passed in is left unchanged.
			saveMaskBitmap = saveImg.copy(Bitmap.Config.ARGB_8888, true);

			Paint paint = new Paint();

			Canvas saveCanvas = new Canvas(saveMaskBitmap);
			// mask some color strip
			int nStripWidth = saveMaskBitmap.getWidth();
			int nStripHeight = saveMaskBitmap.getHeight();

			paint.setColor(res.getColor(R.color.mask));
			// The top quarter is tinted to sit behind the text: for a height of 480 the strip
			// spans 0 to 120, the name baseline is 45 (3/32) and the code baseline is 75 (5/32).
			saveCanvas.drawRect(0, 0, nStripWidth, nStripHeight / 4, paint);

			// draw circle & crosshair

			paint.setColor(res.getColor(R.color.circle));
			int nCenterX = nStripWidth / 2;
			int nCenterY = nStripHeight / 2;
			// Both sizes scale with the width: at 640 px the circle radius is 80 and each
			// crosshair arm is 40 px long.
			int nCircleRadius = nStripWidth / 8;
			int nCrosshairHalfLength = nStripWidth / 16;
			// The four 1-px arms stop just short of (centerX, centerY), so the sampled center
			// pixel itself is left uncovered.
			saveCanvas.drawRect(nCenterX, nCenterY - nCrosshairHalfLength,
					nCenterX + 1, nCenterY, paint);
			saveCanvas.drawRect(nCenterX, nCenterY + 1, nCenterX + 1, nCenterY
					+ nCrosshairHalfLength, paint);
			saveCanvas.drawRect(nCenterX - nCrosshairHalfLength, nCenterY,
					nCenterX, nCenterY + 1, paint);
			saveCanvas.drawRect(nCenterX + 1, nCenterY, nCenterX
					+ nCrosshairHalfLength, nCenterY + 1, paint);

			// draw circle
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(res.getInteger(R.integer.circle_size));
			paint.setColor(mnColor);
			RectF oval = new RectF(nCenterX - nCircleRadius, nCenterY
					- nCircleRadius, nCenterX + nCircleRadius, nCenterY
					+ nCircleRadius);
			// Starting at 360 degrees and sweeping 360 degrees gives a full circle, stroked in the
			// identified color.
			saveCanvas.drawArc(oval, 360, 360, false, paint);

			// draw color codes
			Typeface fontRoundBold = Typeface.createFromAsset(
					mActivity.getAssets(), "fonts/arial_rounded_bold.ttf");

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(fontRoundBold);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(res.getDimension(R.dimen.result_color_code));
			textPaint.setTextAlign(Paint.Align.LEFT);

			Rect textBoundRect = new Rect();
			textPaint.getTextBounds(mStrColorCode, 0, mStrColorCode.length(),
					textBoundRect);
			// Centers the text horizontally by splitting the leftover width: text 200 px wide on a
			// 640 px image starts at x 220.
			int nBaseLineX = (saveMaskBitmap.getWidth() - textBoundRect.width()) / 2;
			saveCanvas.drawText(mStrColorCode, nBaseLineX,
					saveMaskBitmap.getHeight() * 5 / 32, textPaint);

			// draw color codes shadow
			textPaint.setColor(Color.GRAY);
			// The second pass repeats the same text 2 px lower in gray; the same pattern follows
			// for the name in white.
			saveCanvas.drawText(mStrColorCode, nBaseLineX,
					saveMaskBitmap.getHeight() * 5 / 32 + 2, textPaint);

			// draw color names
			textPaint.setTextSize(res.getDimension(R.dimen.result_color_name));
			textPaint.getTextBounds(mStrColorName, 0, mStrColorName.length(),
					textBoundRect);
			nBaseLineX = (saveMaskBitmap.getWidth() - textBoundRect.width()) / 2;
			saveCanvas.drawText(mStrColorName, nBaseLineX,
					saveMaskBitmap.getHeight() * 3 / 32, textPaint);

			// draw color names shadow
			textPaint.setColor(Color.WHITE);
			saveCanvas.drawText(mStrColorName, nBaseLineX,
					saveMaskBitmap.getHeight() * 3 / 32 + 2, textPaint);

			// draw the measured color beside color names
			final GradientDrawable colorView = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { mnColor });
			final int nColorPreviewSize = res
					.getInteger(R.integer.color_preview_size);
			final int nColorPreviewMargin = res
					.getInteger(R.integer.color_preview_margin);

			// The swatch is a square of the preview size, placed 8 margins in from the left and
			// one margin down: margin 4 and size 40 give (32, 4) to (72, 44).
			final Rect rect = new Rect(8 * nColorPreviewMargin,
					nColorPreviewMargin, nColorPreviewSize + 8
							* nColorPreviewMargin, nColorPreviewSize
							+ nColorPreviewMargin);
			colorView.setBounds(rect);
			final float r = 8;

			colorView.setColor(mnColor);
			colorView.setGradientType(GradientDrawable.RECTANGLE);
			// Eight values give an x and a y radius for each of the four corners, so every corner
			// is rounded by 8 px.
			colorView.setCornerRadii(new float[] { r, r, r, r, r, r, r, r });
			colorView.draw(saveCanvas);

			// Add watermark
			Bitmap adBitmap = BitmapFactory.decodeResource(res,
					R.drawable.water_mark);
			// The watermark is centered horizontally and sits on the bottom edge; the source size
			// matches the copy, since the copy was made from it.
			int adStartingPointX = (saveImg.getWidth() - adBitmap.getWidth()) / 2;
			int adStartingPointY = saveImg.getHeight() - adBitmap.getHeight();
			saveCanvas.drawBitmap(adBitmap, adStartingPointX, adStartingPointY,
					paint);

			// The JPEG is written at quality 100 from an immutable copy; a false result from
			// compress becomes an IOException, so the method returns false.
			compressBitmap = saveMaskBitmap.copy(Bitmap.Config.ARGB_8888, false);
			if (!compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				throw new IOException("Can not write " + fileName);
			}
			return true;

		} catch (FileNotFoundException e) {
			if (mActivity.mProgressDialog != null
					&& mActivity.mProgressDialog.isShowing()) {
				mActivity.mProgressDialog.dismiss();
				mActivity.mbDialogShown = false;
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (mActivity.mProgressDialog != null
					&& mActivity.mProgressDialog.isShowing()) {
				mActivity.mProgressDialog.dismiss();
				mActivity.mbDialogShown = false;
			}
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed on every path and the drawing copy is always freed;
			// the compressed copy is freed only when replaceSrc is true.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (saveMaskBitmap != null) {
				saveMaskBitmap.recycle();
			}
			if (compressBitmap != null && replaceSrc) {
				compressBitmap.recycle();
			}
		}
		return false;
	}

	/**
	 * Setting DONE first makes every start helper and the next_3_secs case stop requesting frames,
	 * and pending frame replies are then removed from the queue.
	 */
	public void quitSynchronously() {

		// Be absolutely sure we don't send any queued up messages
		mActivity.setState(IdentifierActivity.DONE);
		CameraManager.get().stopPreview();
		removeMessages(R.id.got_color_auto);
		removeMessages(R.id.got_color_manual);
		removeMessages(R.id.request_picture);
		removeMessages(R.id.got_picture);
	}

	/**
	 * for preview, ask camera manager to get one frame, and send message back
	 * to handler in auto mode.
	 */
	private void startPreviewAuto() {

		// Each request helper checks the state first, so a request arriving after the mode has
		// changed does nothing.
		if (mActivity.getState() == IdentifierActivity.AUTO) {
			CameraManager.get().requestPreviewFrame(this, R.id.got_color_auto);
		}
	}

	private void startPreviewManual() {

		if (mActivity.getState() == IdentifierActivity.MANUAL) {
			CameraManager.get()
					.requestPreviewFrame(this, R.id.got_color_manual);
		}
	}

	/**
	 * for pausepreview, ask camera manager to get one frame, and send message
	 * back to handler as the paused image.
	 */
	private void startPausePreview() {

		if (mActivity.getState() == IdentifierActivity.PAUSE) {
			CameraManager.get().requestPreviewFrame(this,
					R.id.got_pause_camera);
		}
	}

	/**
	 * for normal state, ask camera manager to get one frame, and send message
	 * back to handler in normal mode.
	 */
	private void startRequestImage() {

		// Live frames for saving are requested only in AUTO or MANUAL; in PAUSE, DONE or any other
		// state this call does nothing.
		if (mActivity.getState() == IdentifierActivity.AUTO
				|| mActivity.getState() == IdentifierActivity.MANUAL) {
			CameraManager.get().requestPreviewFrame(this, R.id.got_picture);
		}
	}

}
