package evtaza.color.identifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IHardwareService;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import evtaza.color.identifier.camera.CameraManager;
import evtaza.color.identifier.fb.SessionEvents;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the parts of the host and its devices that Robolectric leaves to a test: the speech
 * engine, the camera's surface and frames, the SD card, and the clock.
 */
final class Device {
	static final int WIDTH = 640;
	static final int HEIGHT = 480;

	/** Clears what the app and the stand-ins keep in static fields between runs in one sandbox. */
	static void reset() {
		ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
		WelcomeActivity.HAVE_SOUND = false;
		IdentifierActivity.COLOR_FORMAT_SELECT = 0;
		IdentifierActivity.mLedOn = false;
		IdentifierActivity.mLed = null;
		IHardwareService.Stub.asInterface(null).setFlashlightEnabled(false);
		SessionEvents.clearAuthListener();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The speech engine finishes starting, with or without US English. */
	static void speechReady(boolean withUsEnglish) {
		if (withUsEnglish) {
			ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** The app handles what is queued on its main thread now. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's other threads work until done, handling what they post to the main thread. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}

	static void wait(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The capture screen's preview surface comes up. */
	static void createSurface(Activity activity) {
		SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** A camera frame in which every pixel has these Y, U and V values (NV21: V before U). */
	static byte[] frame(int y, int u, int v) {
		int size = WIDTH * HEIGHT;
		byte[] frame = new byte[size * 3 / 2];
		for (int i = 0; i < size; i++) {
			frame[i] = (byte) y;
		}
		for (int i = size; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		return frame;
	}

	/** A camera frame of one colour, converted as a camera does (BT.601). */
	static byte[] frameOf(int color) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		return frame(clamp(0.299 * r + 0.587 * g + 0.114 * b),
				clamp(128 - 0.169 * r - 0.331 * g + 0.5 * b),
				clamp(128 + 0.5 * r - 0.419 * g - 0.081 * b));
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	/** The camera delivers a frame for the last request, once, and the app handles it. */
	static void deliver(byte[] frame) {
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		shadowOf(camera).invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null);
		idle();
	}

	/** In auto mode, delivers frames a second apart until the screen shows a new colour. */
	static void deliverUntilShown(byte[] frame) {
		for (int i = 0; i < 3; i++) {
			deliver(frame);
			wait(Duration.ofSeconds(1));
		}
	}

	/** The colour code that the capture screen shows. */
	static String shownCode(Activity activity) {
		return ReflectionHelpers.getField(activity.findViewById(R.id.result_color_code), "mStrText");
	}

	/** The colour name that the capture screen shows. */
	static String shownName(Activity activity) {
		return ReflectionHelpers.getField(activity.findViewById(R.id.result_color_name), "mStrText");
	}
}
