package evtaza.color.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private ActivityController<WelcomeActivity> controller;
	private WelcomeActivity splash;

	@Before
	public void setUp() {
		Device.reset();
		// setup() runs create, start, postCreate, resume and visible, so the Flurry start-session
		// line is already logged when a test body begins.
		controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash = controller.get();
	}

	@Test
	public void withUsEnglishOpensCaptureAfterThreeSecondsWithSoundAndClosesOnReturn() {
		Device.speechReady(true);
		Device.wait(Duration.ofMillis(2900));
		// At 2900 ms nothing has started yet; peek leaves the queue untouched, unlike the get
		// calls below.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// The extra 100 ms brings the total to 3000 ms, so the delay lies above 2900 and at most
		// 3000 ms.
		Device.wait(Duration.ofMillis(100));
		Intent started = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(IdentifierActivity.class.getName(), started.getComponent().getClassName());
		// HAVE_SOUND is static, so it carries over between tests; each test that asserts it does
		// so only after driving its own speech outcome.
		assertTrue(WelcomeActivity.HAVE_SOUND);

		// Pausing must shut down the TextToSpeech engine that the splash created.
		controller.pause();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		// A cancelled result coming back from capture is enough to finish the splash.
		shadowOf(splash).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutUsEnglishDownloadOpensTheSpeechDataInstaller() {
		Device.speechReady(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();

		Intent started = shadowOf(splash).getNextStartedActivity();
		// Choosing download leads to the engine's install-data action and not to the capture
		// screen.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, started.getAction());
	}

	@Test
	public void withoutUsEnglishContinueSilentOpensCaptureWithoutSound() {
		Device.speechReady(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		// After the silent choice, the same three-second delay applies as when speech is ready.
		Device.wait(Duration.ofSeconds(3));

		Intent started = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(IdentifierActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(WelcomeActivity.HAVE_SOUND);
	}

	@Test
	public void backBeforeTheDelayCancelsTheStart() {
		Device.speechReady(true);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.wait(Duration.ofSeconds(3));

		// Back sent during the delay leaves no started activity even after the full three seconds.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void eachStartAndStopIsAnAnalyticsSession() {
		assertTrue(logged("FlurryAgent", "onStartSession WelcomeActivity YOUR_FLURRY_API_KEY"));
		// No end-session line is logged while the activity is only resumed; it appears after pause
		// and stop.
		assertFalse(logged("FlurryAgent", "onEndSession WelcomeActivity"));

		controller.pause().stop();
		assertTrue(logged("FlurryAgent", "onEndSession WelcomeActivity"));
	}

	/**
	 * Scans every log entry under the tag for an exact message match; no entries, or only partial
	 * matches, give false.
	 */
	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
