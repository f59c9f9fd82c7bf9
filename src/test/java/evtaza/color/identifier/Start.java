/*
 * Launches the app the way its launcher would, under Robolectric, and lets the splash hand over to
 * the capture screen. It then feeds that screen camera frames of one colour and prints the
 * colour's hex code, what the screen shows and the last spoken text. Finally it draws the window's
 * decor view into a bitmap and saves it as a PNG.
 */
package evtaza.color.identifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import evtaza.color.identifier.util.ColorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts the app from its launcher under Robolectric, the camera showing one colour:
 * mvn -B test -Dtest=Start -Dcolor=#rrggbb
 * Prints what the capture screen shows and writes its screenshot to target/capture.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// parseColor takes #rrggbb or #aarrggbb and throws IllegalArgumentException on anything it
		// can't parse; with no color property set, #ff8800 is used.
		int color = Color.parseColor(System.getProperty("color", "#ff8800"));
		Device.reset();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// resolveActivity returns null when no launcher entry matches this package, and then
		// info.activityInfo throws; asSubclass throws ClassCastException if the resolved class is
		// not an Activity.
		Class<? extends Activity> splashClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();

		Device.speechReady(true);
		Device.wait(Duration.ofSeconds(3));
		// The splash must have started the capture screen with startActivityForResult within the
		// three waited seconds; otherwise the shadow returns null and .intent throws.
		Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity capture = Robolectric.buildActivity(IdentifierActivity.class, next).setup().get();
		Device.createSurface(capture);
		Device.deliverUntilShown(Device.frameOf(color));

		System.out.println("Camera colour: " + ColorUtil.getHexadecimalValueFromColor(color));
		System.out.println("Shown: " + Device.shownCode(capture) + " " + Device.shownName(capture));
		System.out.println("Spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		View root = capture.getWindow().getDecorView();
		// The sizes come from the laid-out decor view, and a zero width or height makes
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File file = new File("target/capture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
