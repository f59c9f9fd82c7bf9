/*
 * Shows a welcome screen, checks that text-to-speech can speak US English, then after three
 * seconds launches IdentifierActivity and finishes once it returns. Each onResume builds a speech
 * engine whose onInit either sets the static HAVE_SOUND flag and queues the launch, or shows a
 * dialog offering to install voice data or to continue silently. The silent choice also queues the
 * launch. The mbStart flag gates the handler, so pressing Back before the delay ends stops the
 * launch. Analytics sessions open in onStart and close in onStop.
 */
package evtaza.color.identifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

public class WelcomeActivity extends Activity implements TextToSpeech.OnInitListener {
	private final static String TAG = "WelcomeActivity";
	private final static int START_ID = 100;
	/**
	 * Public and static so other screens can read it; set true only after US English was accepted,
	 * false when the user picks silent mode.
	 */
	public static boolean HAVE_SOUND = false;
	private boolean mbStart = false;
	private TextToSpeech mTts;
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// The empty message (what 0) arrives three seconds after it is queued; it launches
			// only if mbStart is still true, so a Back press during the delay stops it.
			if(mbStart){
				startActivityForResult(new Intent(WelcomeActivity.this, IdentifierActivity.class),
						START_ID);
			}
		}
	};
	private Resources mResources;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mResources = getResources();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only the identifier launch finishes this screen, so coming back from IdentifierActivity
    	// leaves the app instead of showing the welcome again.
    	if(requestCode == START_ID){
    		finish();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A new engine is built on every resume, so returning from the installer checks the
    	// language again in onInit. onPause shuts it down and drops a launch still queued.
    	mTts = new TextToSpeech(this, this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mHandler.removeMessages(0);
    	mTts.shutdown();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Clearing the flag turns any queued launch message into a no-op.
    		mbStart = false;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    private void onNotifyTextToSpeech(){
    	String message = mResources.getString(R.string.error_language_not_available);
    	String downloadBtn = mResources.getString(R.string.download);
    	String exitBtn = mResources.getString(R.string.continue_with_silent_mode);
    	
    	new AlertDialog.Builder(this)
    		.setMessage(message)
    		.setPositiveButton(downloadBtn, new DialogInterface.OnClickListener() {
    			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent installIntent = new Intent();
                    installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
				}
			})
			.setNegativeButton(exitBtn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HAVE_SOUND = false;
					mbStart = true;
					// Same three-second delayed launch as the success path, but with sound turned
					// off.
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}
			})
			.setCancelable(false)
			.show();
    }
    
	@Override
	public void onInit(int status) {
		// On a failed init nothing queues the launch, so the screen stays until the user leaves
		// it.
		if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to US english.
            // Note that a language may not be available, and the result will indicate this.
            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED) {
               // Language data is missing or the language is not supported.
            	onNotifyTextToSpeech();
            } else {
            	HAVE_SOUND = true;
            	mbStart = true;
				mHandler.sendEmptyMessageDelayed(0, 3000);
            }
        } else {
            // Initialization failed.
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
	}
	
    @Override
	protected void onStart() {
    	super.onStart();
    	//Start flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		//Stop flurry
		FlurryAgent.onEndSession(this);
	}



}
