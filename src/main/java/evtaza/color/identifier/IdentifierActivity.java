/*
 * Runs a camera screen that finds the color near the middle of the preview, shows its hex code and
 * nearest named color, and can speak the name aloud. The camera opens once a preview surface
 * exists, and initCamera then creates an IdentifierActivityHandler. The activity drives that
 * handler with messages for auto color, manual color, pause, restart and picture requests, and the
 * handler calls back into updateColorCode, updateColorWithAnimation, setImage and the state
 * accessors. The mode lives in mnState (AUTO, MANUAL or PAUSE), and mnLastState remembers which
 * mode to return to after a pause. The color format and torch flag are static; the format is read
 * from preferences on resume and written back on pause.
 */
package evtaza.color.identifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import evtaza.color.identifier.camera.CameraManager;
import evtaza.color.identifier.util.ColorUtil;
import evtaza.color.identifier.util.InactivityTimer;
import evtaza.color.identifier.util.Utils;
import evtaza.color.identifier.view.ColorIdentifierView;
import evtaza.color.identifier.view.ColorPreviewView;
import evtaza.color.identifier.view.CustomizedTextView;
import evtaza.color.identifier.view.ZoomAnimation;
import evtaza.flash.light.hardware.BaseLed;
import evtaza.flash.light.hardware.HTCLed;
import evtaza.flash.light.hardware.MotorolaLed;
import evtaza.flash.light.hardware.SamsungLed;
import evtaza.flash.light.hardware.SonyEricssonLed;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class IdentifierActivity extends Activity implements SurfaceHolder.Callback,
		TextToSpeech.OnInitListener {
	
	public static final boolean DEBUG = false;
	/**
	 * Appended to the external storage root in onCreate to build mStrExternalStoragePath.
	 */
	public static final String DIRECTORY = "/ColorIdentifier/"; // Image Folder
	/**
	 * Set in onCreate, for example "/mnt/sdcard" plus DIRECTORY gives
	 * "/mnt/sdcard/ColorIdentifier/"; it stays null if the root string is null.
	 */
	public static String mStrExternalStoragePath;

	/**
	 * Request codes carried in Message.arg1: onSave passes SAVE_ONLY, UPLOAD or EMAIL, or
	 * PAUSE_AND_UPLOAD with a pause request, and onPauseCamera passes PAUSE_ONLY.
	 */
	public static final int DONE = -1;
	public static final int SAVE_ONLY = 1;
	public static final int UPLOAD = 2;
	public static final int EMAIL = 3;
	public static final int PAUSE_ONLY = 4;
	public static final int PAUSE_AND_UPLOAD = 5;
	
	private static final String TAG = "IdentifierActivity";
	
	/**
	 * State values kept in mnState and mnLastState. SUCCESS is only the initial value until
	 * onResume sets AUTO. These numbers overlap the request codes (SUCCESS and UPLOAD are both 2,
	 * PAUSE and EMAIL both 3), so the two sets must not be compared with each other.
	 */
	public static final int SUCCESS = 2;
	public static final int PAUSE = 3;
	public static final int AUTO = 5;
	public static final int MANUAL = 4;
	
	/**
	 * Format codes held in COLOR_FORMAT_SELECT; they choose which ColorUtil list names a sampled
	 * color and are the value stored under COLOR_FORMAT.
	 */
	public static final int SIMPLE_FORMAT = 0;
	public static final int EXOTIC_FORMAT = 1;
	public static final int RAL_FORMAT = 2;
	
	/**
	 * COLOR_FORMAT is the shared-preferences key used by readPreferences and writePreferences.
	 */
	public static final String COLOR_FORMAT = "Color_Format";
	public static final String FORWARD = "Forward";
	
	public static final String PRO_PACKAGE_NAME = "evtaza.white.board.pro"; // change the package name here
	
	/**
	 * These strings only feed the AdSenseSpec built in initAdView.
	 */
	private static final String COMPANY_NAME = "Example Studios";
	private static final String APP_NAME = "Color ID for Android";
	private static final String KEYWORDS = "Android+apps,app,WhiteBoard,White+Board,fun,art,white,board,paint";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";

	/**
	 * Static and public, so it is shared across instances; loaded in onResume, changed by the
	 * format buttons in the forward dialog, and saved in onPause.
	 */
	public static int COLOR_FORMAT_SELECT = 0;
	
	/**
	 * Records whether the user wants the torch lit. onPause turns the LED off but leaves this flag
	 * set, so onResume can light it again.
	 */
	public static boolean mLedOn = false;
	
	/**
	 * Null when the device code has no matching LED class; each use checks for null, and the
	 * forward dialog then hides the torch button.
	 */
	public static BaseLed mLed;
	private int mnDevice;
	
	/**
	 * Null until initCamera opens the camera, and reset to null in onPause; every method that
	 * sends it a message checks for null first.
	 */
	private IdentifierActivityHandler mHandler;
	private InactivityTimer mInactivityTimer;

	private ImageButton mBtnAbout;
	private ImageButton mBtnSave;
	/**
	 * Frozen frame shown while paused. setImage recycles the old bitmap before storing the new
	 * one, and requestManual samples it in PAUSE.
	 */
	private Bitmap mPauseBitmap;
	private ImageView mPauseFrameView;
	private ImageButton mBtnGet;
	private ImageButton mBtnPause;
	private ImageButton mBtnMode;
	
	private CustomizedTextView mColorCodeView;
	private CustomizedTextView mColorNameView;
	private ColorPreviewView mColorPreviewView;
	private ColorIdentifierView mColorIdentifierView;
	
	public ImageView mTutorialView;
	private Toast mToast;
	
	public ProgressDialog mProgressDialog;
	private Resources mResources;
	/**
	 * Tells onResume whether the preview surface still exists, so it can open the camera directly
	 * or wait for surfaceCreated.
	 */
	private boolean mbHasSurface;
	private TextToSpeech mTts;
	
	/**
	 * mnState is the current mode; mnLastState is the AUTO or MANUAL mode that a restart after
	 * PAUSE returns to.
	 */
	private int mnState = SUCCESS;
	private int mnLastState = SUCCESS;

	private AdView mAdMobView;
	private GoogleAdView mGoogleAdView;
	private ImageView mAdHouseView;
	
	public boolean mbDialogShown = false;
	public int mnDelayStep = 0;
	
	/**
	 * Returns null before the camera has opened and after onPause.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.capture);
		
		// The device code chooses the LED class below; an unknown code leaves mLed null and
		// disables torch control.
		mnDevice = BaseLed.getDevice(this);
		
		mLed = getBaseLedFromCode(mnDevice);
		
		// The speech engine exists only when sound is enabled; otherwise mTts stays null, and
		// updateColorCode and onDestroy both check for that.
		if (WelcomeActivity.HAVE_SOUND) {
			mTts = new TextToSpeech(this, this);
		}

		// Must run before CameraManager.get() is used in initCamera and onPause.
		CameraManager.init(getApplication());

		// Creates the image folder with any missing parent directories; the result of mkdirs is
		// not checked.
		String strStorageDir = Environment.getExternalStorageDirectory().toString();
		if (strStorageDir != null) {
			mStrExternalStoragePath = strStorageDir + DIRECTORY;

			File folder = new File(mStrExternalStoragePath);
			if (!folder.exists())
				folder.mkdirs();
		}

		// Load view
		mColorIdentifierView = (ColorIdentifierView)findViewById(R.id.color_id_view);
		mPauseFrameView = (ImageView)findViewById(R.id.pause_frame);
		
		mColorCodeView = (CustomizedTextView)findViewById(R.id.result_color_code);
		mColorNameView = (CustomizedTextView)findViewById(R.id.result_color_name);
		
		mColorPreviewView = (ColorPreviewView)findViewById(R.id.color_preview);
		mTutorialView = (ImageView)findViewById(R.id.tutorial_view);
		
		mBtnMode = (ImageButton)findViewById(R.id.mode_btn);
		mBtnPause = (ImageButton)findViewById(R.id.stop_btn);
		mBtnGet = (ImageButton)findViewById(R.id.get_btn);
		
		mBtnSave = (ImageButton) findViewById(R.id.save_btn);
		mBtnAbout = (ImageButton) findViewById(R.id.about_btn);
		
		// Initialize button
		mBtnMode.setOnClickListener(mOnClickListener);
		mBtnPause.setOnClickListener(mOnClickListener);
		mBtnGet.setOnClickListener(mOnClickListener);
		
		mBtnSave.setOnClickListener(mOnClickListener);
		mBtnAbout.setOnClickListener(mOnClickListener);
		
		// The handler is created later by initCamera, once a surface exists and the camera driver
		// has opened.
		mHandler = null;
		mbHasSurface = false;
		mInactivityTimer = new InactivityTimer(this);

		mResources = getResources();
		// A single toast is reused by showToast, so a new message replaces the shown one instead
		// of queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		// Non-cancelable progress dialog shown by the save and upload actions; onSave dismisses it
		// again when it cannot go ahead.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(mResources.getString(R.string.saving));
		mProgressDialog.setCancelable(false);
		
		// Must come after mResources is set, because initializeColorView reads its dimensions.
		initializeColorView();
		initAdView();
	}
	
	/**
	 * Get Base Led from device code
	 * @param deviceCode
	 * @return
	 */
	private BaseLed getBaseLedFromCode(int deviceCode) {
		BaseLed resultLed;
		
		// Device codes 1 to 4 each map to a vendor LED class, and only MotorolaLed receives the
		// activity; any other code returns null.
		switch (deviceCode) {
			case 1:
				resultLed = new HTCLed();
				break;
			case 2:
				resultLed = new SamsungLed();
				break;
			case 3:
				resultLed = new MotorolaLed(this);
				break;
			case 4:
				resultLed = new SonyEricssonLed();
				break;
			default:
				resultLed = null;
				break;
		}

		return resultLed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Loads the format first, because the name label below depends on it.
		readPreferences();
		
		// Clears the flag so the save button works again after returning from another screen.
		mbDialogShown = false;
		
		// Relights the torch that onPause switched off, if the user had it on.
		if (mLed != null) {
			if(mLedOn) {
				mLed.turnOn();
			}
		}
		
		// Shows the format title until the first color result; a stored value outside 0 to 2
		// leaves the label unchanged.
		if (COLOR_FORMAT_SELECT == SIMPLE_FORMAT) {
			mColorNameView.setText(mResources.getString(R.string.simple_color_title));
		} else if (COLOR_FORMAT_SELECT == EXOTIC_FORMAT) {
			mColorNameView.setText(mResources.getString(R.string.exotic_color_title));
		} else if (COLOR_FORMAT_SELECT == RAL_FORMAT) {
			mColorNameView.setText(mResources.getString(R.string.ral_color_title));
		}

		// add ad
		showAdView(true);
		
		// start the autoMode
		setState(AUTO);
		setLastState(AUTO);
		
		mTutorialView.setImageResource(R.drawable.tutorial_auto_mode);
		
		mBtnMode.setImageResource(R.drawable.mode_on_button_state);
		mBtnPause.setImageResource(R.drawable.pause_button_state);
		
		// Hides any frozen frame left over from an earlier pause.
		mPauseFrameView.setVisibility(View.INVISIBLE);
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		
		if (mbHasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	

	private void initializeColorView() {
		mColorCodeView.setSize(mResources.getDimension(R.dimen.result_color_code));
		mColorNameView.setSize(mResources.getDimension(R.dimen.result_color_name));
		mColorCodeView.setText("#000000");
		mColorNameView.setText("Black");
		// Label offsets scale with display height; for example, 800 px gives 800*5/32 = 125 for
		// the code and 800*3/32 = 75 for the name. Multiplying before dividing avoids losing the
		// fraction in integer math.
		int height = getWindowManager().getDefaultDisplay().getHeight();

		mColorCodeView.setYOffset(height * 5/32);
		mColorNameView.setYOffset(height * 3/32);
		
		mColorCodeView.setMove(true);
		mColorNameView.setMove(true);
		
		mColorCodeView.setColor(Color.GRAY);
		mColorNameView.setColor(Color.WHITE);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Save preferences
		writePreferences();
		
		// The handler is quit before the camera driver closes below. Clearing it turns later
		// message-sending actions into no-ops and lets initCamera create a new one.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		
		// turn off the Led
		if (mLed != null) {
			if(mLed.isTurnOn()){
				mLed.turnOff();
			}
		}
		
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Stops the inactivity timer and releases the speech engine, if one was created, before
		// the activity goes away.
		mInactivityTimer.shutdown();
		
		if (mTts != null) {
			mTts.shutdown();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys so the system takes no action on them; all other keys
		// get the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:
				return true; // Disable
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One listener serves both the main screen buttons and the buttons inflated into the forward
	 * dialog, told apart by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.about_btn:
					onAbout();
					break;
				// mbDialogShown is reset in onResume and when the forward dialog closes, and set by
				// onShowDialog() and onSave(). While it is set, the save button does not open another
				// forward dialog.
				case R.id.save_btn:
					if(!mbDialogShown){
						onShowDialog();
					}
					break;
				case R.id.get_btn:
					requestManual();
					break;
				case R.id.stop_btn:
					onPauseCamera();
					break;
				case R.id.mode_btn:
					onChangeMode();
					break;
			    case R.id.save_to_gallery:
			    	if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			    		mProgressDialog.show();
			    	}
			    	
			    	if(mForwardDialog != null && mForwardDialog.isShowing()) {
						mForwardDialog.dismiss();
					}
			    	
			    	onSave(SAVE_ONLY);
			    	break;
			    // Save and upload show the non-cancelable progress dialog; email does not.
			    // onSave() dismisses it again when storage or the camera is unavailable.
			    case R.id.upload_to_facebook:
			    	if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			    		mProgressDialog.show();
			    	}
			    	
			    	if(mForwardDialog != null && mForwardDialog.isShowing()) {
						mForwardDialog.dismiss();
					}
			    	
			    	onSave(UPLOAD);
			    	break;
			    case R.id.email_photo:
			    	if(mForwardDialog != null && mForwardDialog.isShowing()) {
						mForwardDialog.dismiss();
					}
			    	
			    	onSave(EMAIL);
			    	break;
			    // The format buttons only change the static selection and close the dialog; the
			    // name label changes on the next result or resume, and onPause saves the choice.
			    case R.id.simple_colors:
			    	COLOR_FORMAT_SELECT = SIMPLE_FORMAT;
			    	
			    	if(mForwardDialog != null && mForwardDialog.isShowing()) {
			    		mForwardDialog.dismiss();
					}
			    	
					break;
			    	
			    case R.id.exotic_colors:
					COLOR_FORMAT_SELECT = EXOTIC_FORMAT;
					
					if(mForwardDialog != null && mForwardDialog.isShowing()) {
			    		mForwardDialog.dismiss();
					}
					
					break;
					
				case R.id.ral_colors:
					COLOR_FORMAT_SELECT = RAL_FORMAT;
					
					if(mForwardDialog != null && mForwardDialog.isShowing()) {
			    		mForwardDialog.dismiss();
					}
					
					break;
			    // Flips the hardware LED and mLedOn together, so the dialog text and onResume stay
			    // consistent with it.
			    case R.id.toggle_torch:
			    	if(mLed != null){
			    		if (mLed.isTurnOn()) {
							mLedOn = false;
			    			mLed.turnOff();
			    		} else {
							mLedOn = true;
			    			mLed.turnOn();
			    		}
			    	}
			    	
			    	if(mForwardDialog != null && mForwardDialog.isShowing()){
			    		mForwardDialog.dismiss();
			    	}
			    	break;
			    case R.id.cancel:
			    	if(mForwardDialog != null && mForwardDialog.isShowing()) {
			    		mForwardDialog.dismiss();
					}
			    	
			    	break;
				default:
					break;
			}
		}
	};
	
	private void onAbout() {
		Intent intent = new Intent(this, AboutActivity.class); 
		startActivity(intent);
	}
	
	/********************************************************************
	 *  Do nothing but check the status and send message to Identifier Activity Handler
	 *  then continue the flow
	 *********************************************************************/ 
	
	private void onSave(int nRequest) {
		// On a storage error, or without a camera handler, the progress dialog opened by the click
		// handler is closed, since no save will follow.
		if (onError() || mHandler == null) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// Do nothing but check the status of SD CARD
		} else {
			// The flag stays set until onResume or the forward dialog's dismiss listener clears
			// it.
			mbDialogShown = true;
			// If already paused, or for save-only and email, a picture is requested directly with
			// the request code. An upload while the preview runs first pauses with
			// PAUSE_AND_UPLOAD: for example, UPLOAD in AUTO sends request_pause with arg1 5, and
			// UPLOAD in PAUSE sends request_picture with arg1 2.
			if((getState() == PAUSE) || (nRequest == SAVE_ONLY) || (nRequest == EMAIL)){
				// After snapshot, the engine of capture has been paused
				Message msg = mHandler.obtainMessage(R.id.request_picture);
				msg.arg1 = nRequest;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(R.id.request_pause);
				msg.arg1 = PAUSE_AND_UPLOAD;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// pause the camera
	private void onPauseCamera() {
		// Frees the current frozen frame before switching between pause and resume.
		if(mPauseBitmap != null){
			mPauseBitmap.recycle();
		}
		
		// Any state other than AUTO or MANUAL, meaning PAUSE or the initial SUCCESS, counts as
		// paused, so the tap restarts. The tutorial image follows mnLastState.
		if((getState() != AUTO) && (getState() != MANUAL)){
			// Resume the camera
			if (mHandler != null) {
				if(getLastState() == MANUAL){
					mTutorialView.setImageResource(R.drawable.tutorial_manual_mode);
				} else {
					mTutorialView.setImageResource(R.drawable.tutorial_auto_mode);
				}
				
				mBtnPause.setImageResource(R.drawable.pause_button_state);
				mPauseFrameView.setVisibility(View.INVISIBLE);
				
				Message msg = mHandler.obtainMessage(R.id.request_restart);
				mHandler.sendMessage(msg);
			}
		} else {
			// Start to pause
			if (mHandler != null) {
				mTutorialView.setImageResource(R.drawable.tutorial_pause_camera);
				mBtnPause.setImageResource(R.drawable.play_button_state);

				// Asks the handler to pause with PAUSE_ONLY; mnState is not changed here.
				Message msg = mHandler.obtainMessage(R.id.request_pause);
				msg.arg1 = PAUSE_ONLY;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Receives a new frozen frame, recycles the previous one, and shows it over the preview until
	 * onResume or a restart hides it.
	 */
	public void setImage(Bitmap bitmap){
		if(mPauseBitmap != null){
			mPauseBitmap.recycle();
		}
		
		mPauseBitmap = bitmap;
		mPauseFrameView.setVisibility(View.VISIBLE);
		mPauseFrameView.setImageBitmap(mPauseBitmap);
	}
	
	// Toggle between auto and manual mode
	private void onChangeMode() {
		// MANUAL to AUTO sends a color request, and with the state already AUTO it goes out as an
		// auto request. AUTO to MANUAL sends nothing and waits for the Get button.
		if (getState() == MANUAL) {
			if(mPauseBitmap != null){
				mPauseBitmap.recycle();
			}
			
			setState(AUTO);
			setLastState(AUTO);
			
			mTutorialView.setImageResource(R.drawable.tutorial_auto_mode);
			mBtnMode.setImageResource(R.drawable.mode_on_button_state);
			
			requestColor();
		} else if (getState() == AUTO) {
			if(mPauseBitmap != null){
				mPauseBitmap.recycle();
			}
			
			setState(MANUAL);
			setLastState(MANUAL);
			
			mTutorialView.setImageResource(R.drawable.tutorial_manual_mode);
			mBtnMode.setImageResource(R.drawable.mode_off_button_state);
		} else if (getState() == PAUSE) {
			if(getLastState() == AUTO){
				setLastState(MANUAL);
				mBtnMode.setImageResource(R.drawable.mode_off_button_state);
			} else {
				setLastState(AUTO);
				mBtnMode.setImageResource(R.drawable.mode_on_button_state);
			}
		}
	}
	
	private void requestManual() {
		// The Get button is ignored in AUTO. In MANUAL it asks the handler for a color. In PAUSE
		// it samples the frozen frame here, without the handler.
		if (getState() == AUTO) {
			return;
		} else if (getState() == MANUAL) {
			requestColor();
		} else if (getState() == PAUSE) {
			// request manual color in PAUSE state
			int nColor = mPauseBitmap.getPixel(mPauseBitmap.getWidth()/2 - mResources.getInteger(R.integer.adsense), mPauseBitmap.getHeight()/2);

			// The pixel above is taken at the frame's vertical center, shifted left of the
			// horizontal center by the integer resource: for example, a 480x320 frame and a value
			// of 20 give (220, 160). The three branches differ only in the color list used, and a
			// format outside 0 to 2 updates nothing.
			if (COLOR_FORMAT_SELECT == SIMPLE_FORMAT) {
				int nColorNameIndex = ColorUtil.getClosestSimpleColor(nColor);
				String strColorCodeName = ColorUtil.SIMPLE_COLOR_LIST[nColorNameIndex].colorName;
				String strColorCode = ColorUtil.getHexadecimalValueFromColor(nColor);
				
				updateColorCode(strColorCode, strColorCodeName);
				updateColorWithAnimation(nColor);
			} else if (COLOR_FORMAT_SELECT == EXOTIC_FORMAT) {
				int nColorNameIndex = ColorUtil.getClosestExoticColor(nColor);
				String strColorCodeName = ColorUtil.EXOTIC_COLOR_LIST[nColorNameIndex].colorName;
				String strColorCode = ColorUtil.getHexadecimalValueFromColor(nColor);
				
				updateColorCode(strColorCode, strColorCodeName);
				updateColorWithAnimation(nColor);
			} else if (COLOR_FORMAT_SELECT == RAL_FORMAT){
				int nColorNameIndex = ColorUtil.getClosestRalColor(nColor);
				String strColorCodeName = ColorUtil.RAL_COLOR_LIST[nColorNameIndex].colorName;
				String strColorCode = ColorUtil.getHexadecimalValueFromColor(nColor);
				
				updateColorCode(strColorCode, strColorCodeName);
				updateColorWithAnimation(nColor);
			}
		}
	}
	
	/**
	 * Does nothing without a handler. Only MANUAL sends the manual request; every other state,
	 * including PAUSE, sends the auto request.
	 */
	private void requestColor() {
		// Sends the auto request in every state except MANUAL; with no handler it returns first.
		Message message;
		
		if (mHandler == null) {
			return;
		}
		
		if (getState() == MANUAL) {
			message = mHandler.obtainMessage(R.id.request_color_manual);
		} else {
			message = mHandler.obtainMessage(R.id.request_color_auto);
		}
		
		mHandler.sendMessage(message);
	}
	
	private boolean onError() {
		// Starts as an error and turns to false only for storage states not listed below,
		// including a mounted card; each listed state shows its own message.
		boolean bIsError = true;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
			onShowMessage(mResources.getString(R.string.error_sd_card_unmounted));
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			onShowMessage(mResources.getString(R.string.error_sd_card_not_exist));
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_BAD_REMOVAL)) {
			onShowMessage(mResources.getString(R.string.error_sd_card_not_exist));
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
			onShowMessage(mResources.getString(R.string.error_sd_card_unvailable));
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			onShowMessage(mResources.getString(R.string.error_sd_card_read_only));
		} else {
			bIsError = false;
		}
		
		return bIsError;
	}
	
	private void onShowMessage(String strMessage) {
		// Builds a non-cancelable alert whose single button does nothing beyond the dialog's own
		// dismissal, so the user must press it to continue.
		final String strTitle = mResources.getString(R.string.app_name);
		String strYesBtn = mResources.getString(R.string.error_sd_card_confirm);
		
		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setMessage(strMessage)
			.setIcon(R.drawable.icon)
			.setPositiveButton(strYesBtn, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
			.setCancelable(false)
			.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		// Only delegates to the superclass.
		super.onConfigurationChanged(config);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag guard opens the camera only once per surface, even if this callback repeats.
		if (!mbHasSurface) {
			mbHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register the callback and wait for a new
		// surface.
		mbHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, the error is logged and mHandler stays null, so
		// message-sending actions do nothing.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			return;
		} catch (RuntimeException e) {
			Log.e(TAG, "Can not initialize Camera", e);
			return;
		}
		
		// An existing handler is reused; a new one is created only after the driver opens.
		if (mHandler == null) {
			mHandler = new IdentifierActivityHandler(this);
		}
	}

	/********************************************************************
	 *  Function of Main Capture: called when engine is finished.
	 *********************************************************************/ 

	public void updateColorCode(String strColorCode, String strColorName) {
		// QUEUE_FLUSH drops any name still being spoken, so only the newest color is heard.
		if (mTts != null) {
			if (WelcomeActivity.HAVE_SOUND) {
				mTts.speak(strColorName, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
		
		mColorCodeView.setText(strColorCode);
		mColorNameView.setText(strColorName);
	}
	
	public void updateColorWithAnimation(int nColor) {
		// update the color preview area
		mColorPreviewView.setColor(nColor);
		mColorPreviewView.invalidate();
		
		// update palette area
		mColorIdentifierView.setColor(nColor);
		mColorIdentifierView.invalidate();
		
		// invalidate the button
		if(getState() == AUTO){
			onAnimationZoom(mBtnMode);
		} else {
			onAnimationZoom(mBtnGet);
		}
	}

	/**
	 * Updates only the palette view, leaving the preview swatch, the text labels and the buttons
	 * unchanged.
	 */
	public void updateColorWithoutAnimation(int nColor) {
		mColorIdentifierView.setColor(nColor);
		mColorIdentifierView.invalidate();
	}
	
	private void onAnimationZoom(View view) {
		ZoomAnimation zoomAnimation;
		
		// The preview case zooms from 1.5f to 1.0f around half the resource size plus 10 (for
		// example, a size of 100 gives 60) with 500 as the timing argument. The buttons zoom from
		// 0.6f to 1.0f around their centers with 1000. Other ids get no animation.
		switch (view.getId()) {
			case R.id.color_preview:
				int nColorPreviewSize = mResources.getInteger(R.integer.color_preview_size);
				zoomAnimation = new ZoomAnimation(1.5f, 1.0f, 1.5f, 1.0f, 
						nColorPreviewSize/2 + 10, 
						nColorPreviewSize/2 + 10, true, 500, true, true);
				view.startAnimation(zoomAnimation);
				break;
			case R.id.mode_btn:
			case R.id.get_btn:
				zoomAnimation = new ZoomAnimation(0.6f, 1.0f, 0.6f, 1.0f, view.getWidth()/2, view.getHeight()/2, true, 1000, true, true);
				view.startAnimation(zoomAnimation);
				break;
		}
	}
	
	public void drawColorIdentifierView(){
		mColorIdentifierView.invalidate();
	}
	
	/**
	 * These accessors are public so the handler can read and change the mode; no value is
	 * validated.
	 */
	public int getState() {
		return mnState;
	}
	
	public void setState(int nState) {
		mnState = nState;
	}
	
	public int getLastState() {
		return mnLastState;
	}
	
	public void setLastState(int nLastState) {
		mnLastState = nLastState;
	}
	
	/**
	 * Returns null until setImage has been called.
	 */
	public Bitmap getBitmap() {
		return mPauseBitmap;
	}

	@Override
	public void onInit(int status) {
		// US English is set only when the engine starts successfully.
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.US); // set the language is United States
		}
	}
	
	/**
	 * Forward Dialog
	 */
	private AlertDialog.Builder mForwardBuilder;
	/**
	 * A new dialog is built on every onShowDialog call and replaces this reference.
	 */
	private AlertDialog mForwardDialog;
	
	private void onShowDialog() {
		// Set first so the save button cannot open a second dialog while this one is being built.
		mbDialogShown = true;
		
		LayoutInflater inflater; 
		
		mForwardBuilder = null;
		mForwardDialog = null;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.forward_dialog, (ViewGroup) findViewById(R.id.forward_dialog));

		setResult(RESULT_CANCELED);

		Button btnSavePhoto = (Button) layout.findViewById(R.id.save_to_gallery);
		Button btnUploadPhoto = (Button) layout.findViewById(R.id.upload_to_facebook);
		Button btnEmailPhoto = (Button) layout.findViewById(R.id.email_photo);
		Button btnExoticColors = (Button) layout.findViewById(R.id.exotic_colors);
		Button btnSimpleColors = (Button) layout.findViewById(R.id.simple_colors);
		Button btnRalColors = (Button) layout.findViewById(R.id.ral_colors);
		Button btnTurnOnOff = (Button) layout.findViewById(R.id.toggle_torch);
		Button btnCancel = (Button) layout.findViewById(R.id.cancel);
		
		// disable the button of the current color format
		if(COLOR_FORMAT_SELECT == SIMPLE_FORMAT){
			btnSimpleColors.setEnabled(false);
			btnExoticColors.setEnabled(true);
			btnRalColors.setEnabled(true);
		} else if(COLOR_FORMAT_SELECT == EXOTIC_FORMAT){
			btnSimpleColors.setEnabled(true);
			btnExoticColors.setEnabled(false);
			btnRalColors.setEnabled(true);
		} else if(COLOR_FORMAT_SELECT == RAL_FORMAT){
			btnExoticColors.setEnabled(true);
			btnSimpleColors.setEnabled(true);
			btnRalColors.setEnabled(false);
		}
		
		// With no LED, the torch button is removed from the layout; otherwise its text offers the
		// opposite of the current mLedOn value.
		if(mLed == null){
			btnTurnOnOff.setVisibility(View.GONE);
		} else {
			if(mLedOn){
				btnTurnOnOff.setText(mResources.getString(R.string.toggle_torch_disable));
			} else {
				btnTurnOnOff.setText(mResources.getString(R.string.toggle_torch_enable));
			}
		}
		
		// Every dialog button goes through mOnClickListener, and each of those cases closes the
		// dialog itself.
		btnSavePhoto.setOnClickListener(mOnClickListener);
		btnUploadPhoto.setOnClickListener(mOnClickListener);
		btnEmailPhoto.setOnClickListener(mOnClickListener);
		btnExoticColors.setOnClickListener(mOnClickListener);
		btnSimpleColors.setOnClickListener(mOnClickListener);
		btnRalColors.setOnClickListener(mOnClickListener);
		btnTurnOnOff.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);

		mForwardBuilder = new AlertDialog.Builder(this);
		mForwardBuilder.setView(layout);
		mForwardBuilder.setTitle(mResources.getString(R.string.app_name));
		mForwardBuilder.setIcon(R.drawable.icon);
		mForwardBuilder.setCancelable(true);

		mForwardDialog = mForwardBuilder.create();
		// Runs on any dismissal, whether by a button, the back key or a dismiss() call, so the
		// save button works again.
		mForwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mbDialogShown = false;
			}
		});
		mForwardDialog.show();
	}
	
	public void showToast(final String message) {
		// Posts to the UI thread so any thread can call it; cancelling first replaces the toast
		// already showing.
		runOnUiThread(new Runnable() {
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
	
	private boolean readPreferences() {
		boolean bIsValid = false;
		
		// Reads the stored format into the static field; a missing key falls back to
		// SIMPLE_FORMAT.
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		if (setting != null) {
			// A missing key defaults to 0, which is SIMPLE_FORMAT.
			COLOR_FORMAT_SELECT = setting.getInt(COLOR_FORMAT, 0);
			bIsValid = true;
		}
		
		return bIsValid;
	}
	
	private void writePreferences() {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = setting.edit();
		
		editor.putInt(COLOR_FORMAT, COLOR_FORMAT_SELECT);
		// commit writes the value synchronously, so it is stored before onPause returns.
		editor.commit();
	}
	
	private void initAdView() {
		mGoogleAdView = (GoogleAdView) findViewById(R.id.ad_sense);
		mAdMobView = (AdView) findViewById(R.id.ad_admob);
		mAdHouseView = (ImageView) findViewById(R.id.ad_house);
		
		// The AdSense spec is built from the class constants and requests text ads with test mode
		// off.
		AdSenseSpec adSenseOption = new AdSenseSpec(CLIENT_ID)
			.setCompanyName(COMPANY_NAME)
			.setAppName(APP_NAME)
			.setKeywords(KEYWORDS)
			.setChannel(CHANNEL_ID)
			.setAdType(AdSenseSpec.AdType.TEXT)
			.setAdTestEnabled(false);

		mGoogleAdView.showAds(adSenseOption);
		// Every AdMob callback is empty, so ad results do not change the layout.
		mAdMobView.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveRefreshedAd(AdView arg0) {

			}
			
			@Override
			public void onReceiveAd(AdView arg0) {

			}
			
			@Override
			public void onFailedToReceiveRefreshedAd(AdView arg0) {

			}
			
			@Override
			public void onFailedToReceiveAd(AdView arg0) {

			}
		});
		
		// Tapping the house ad opens Utils.searchMoreApps.
		mAdHouseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.searchMoreApps(IdentifierActivity.this);
			}
		});
	}
	
	public void showAdView(boolean bIsShow){
		// Does nothing unless all three ad views were found in the layout.
		if ((mGoogleAdView != null) && (mAdMobView != null) && (mAdHouseView != null)) {
			if(bIsShow){ // Show
				mAdHouseView.setVisibility(View.VISIBLE);
				
				// A value of 0 shows AdSense and 1 shows AdMob; any other value leaves both views
				// as they were.
				int deviceAd = Utils.getRandomNumber(0, 2);
				switch (deviceAd) {
					case 0:
						mGoogleAdView.setVisibility(View.VISIBLE);
						mAdMobView.setVisibility(View.INVISIBLE);
						break;
					case 1:
						mGoogleAdView.setVisibility(View.INVISIBLE);
						mAdMobView.setVisibility(View.VISIBLE);
						break;
				}
			} else { // Hide
				mAdHouseView.setVisibility(View.INVISIBLE);
				mGoogleAdView.setVisibility(View.INVISIBLE);
				mAdMobView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, so it covers the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
