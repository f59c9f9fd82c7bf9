/*
 * Tests the screen that opens on a saved snapshot. It shows the image and a dialog whose buttons
 * save a copy to the gallery, switch and store the palette, email the file, upload it through a
 * local ImageHost to the Facebook login screen, and toggle the torch. Each test starts the screen
 * from an intent that carries a PNG path. A capture screen is built once beforehand so the gallery
 * folder and the LED exist.
 */
package evtaza.color.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.IHardwareService;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import imagehost.ImageHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File image;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// the capture screen sets the gallery folder and finds the LED
		Robolectric.buildActivity(IdentifierActivity.class).setup();

		image = folder.newFile("snapshot.png");
		// An 80 by 60 red PNG, so the shown drawable's width can be checked against 80.
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void showsTheImageAndSavesACopyToTheGallery() throws Exception {
		ForwardActivity forward = start();
		assertEquals(80, ((ImageView) forward.findViewById(R.id.forward)).getDrawable().getIntrinsicWidth());
		// The capture screen's dialog only disables simple_colors, but this one hides it and
		// leaves a single button that toggles the palette.
		assertEquals(View.GONE, dialog().findViewById(R.id.simple_colors).getVisibility());

		click(R.id.save_to_gallery);
		// Saving runs off the main thread and finishes the screen when done, so the test waits for
		// isFinishing.
		Device.waitFor(forward::isFinishing);
		assertTrue(forward.isFinishing());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "ColorIdentifier").listFiles();
		assertEquals(1, saved.length);
	}

	@Test
	public void aCopyThatCannotBeWrittenIsReported() throws Exception {
		File gallery = new File(Environment.getExternalStorageDirectory(), "ColorIdentifier");
		// Putting a plain file where the gallery folder was makes the copy impossible to write;
		// that must give a toast and leave the screen open.
		assertTrue(gallery.delete() && gallery.createNewFile());
		ForwardActivity forward = start();
		click(R.id.save_to_gallery);

		assertEquals("The snapshot could not be saved", ShadowToast.getTextOfLatestToast());
		assertFalse(forward.isFinishing());
	}

	@Test
	public void paletteButtonSwitchesBetweenSimpleAndExoticAndStoresIt() {
		start();
		// The button's label names the palette it switches to. Pressing it stores that palette, so
		// the second start finds Exotic stored and offers Simple.
		assertEquals("Exotic colours", ((Button) dialog().findViewById(R.id.exotic_colors)).getText().toString());
		click(R.id.exotic_colors);
		assertEquals(IdentifierActivity.EXOTIC_FORMAT, storedPalette());

		start();
		assertEquals("Simple colours", ((Button) dialog().findViewById(R.id.exotic_colors)).getText().toString());
		click(R.id.exotic_colors);
		assertEquals(IdentifierActivity.SIMPLE_FORMAT, storedPalette());
	}

	@Test
	public void emailSendsTheFile() {
		ForwardActivity forward = start();
		click(R.id.email_photo);

		Intent sent = shadowOf(forward).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("A colour from Color Identifier", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The email attaches the original file's path.
		assertEquals(image.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void uploadGoesThroughTheImageHostToFacebookLogin() throws Exception {
		ImageHost host = new ImageHost(0, folder.newFolder("host"));
		System.setProperty(ForwardActivity.UPLOAD_PAGE_PROPERTY, host.getUploadPage());
		try {
			ForwardActivity forward = start();
			click(R.id.upload_to_facebook);
			Device.waitFor(() -> shadowOf(forward).peekNextStartedActivity() != null);

			Intent share = shadowOf(forward).getNextStartedActivity();
			assertEquals(FacebookLoginActivity.class.getName(), share.getComponent().getClassName());
			// The first upload is stored as 1.png, so the link names that file.
			assertEquals(host.getAddress() + "/images/1.png", share.getStringExtra(ForwardActivity.IMAGE_LINK));

			host.stop();
			ForwardActivity offline = start();
			click(R.id.upload_to_facebook);
			Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
			// After a network failure the progress dialog must be dismissed, not left showing.
			assertFalse(((ProgressDialog) ReflectionHelpers.getField(offline, "mProgressDialog")).isShowing());
		} finally {
			// Stopped again in finally, so a failing assertion still stops the host and clears the
			// property.
			host.stop();
			System.clearProperty(ForwardActivity.UPLOAD_PAGE_PROPERTY);
		}
	}

	@Test
	public void torchTogglesTheLedAndCancelCloses() {
		ForwardActivity forward = start();
		click(R.id.toggle_torch);
		// The torch button switches the flashlight on through the hardware service and closes the
		// screen.
		assertTrue(IHardwareService.Stub.asInterface(null).getFlashlightEnabled());
		assertTrue(forward.isFinishing());

		forward = start();
		// The label now offers to turn the torch off; cancel closes the screen without switching
		// the light.
		assertEquals("Turn torch off", ((Button) dialog().findViewById(R.id.toggle_torch)).getText().toString());
		click(R.id.cancel);
		assertTrue(forward.isFinishing());
		assertTrue(IHardwareService.Stub.asInterface(null).getFlashlightEnabled());
	}

	private ForwardActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
				.putExtra(IdentifierActivity.FORWARD, image.getPath());
		return Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int id) {
		dialog().findViewById(id).performClick();
		// Idling after each click handles what the click posted to the main thread before the test
		// checks.
		Device.idle();
	}

	private static int storedPalette() {
		// A default of -1 makes a palette that was never stored fail the comparison.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt(IdentifierActivity.COLOR_FORMAT, -1);
	}
}
