/*
 * Drives the capture screen under Robolectric with uniform frames fed through the camera's
 * one-shot callback and with the main looper's clock. It checks the AUTO, MANUAL and PAUSE modes;
 * palette choice and how it survives pause and resume; snapshot saving and emailing; SD-card
 * errors; the torch, the ads, the about button and the inactivity timer. Each test resets static
 * state, turns sound on so names are spoken, builds the screen and raises its preview surface so
 * the camera opens.
 */
package evtaza.color.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.IHardwareService;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IdentifierActivityTest {
	// Y 0x40 with neutral chroma, which the app reads as #404040
	private static final byte[] GRAY = Device.frame(0x40, 0x80, 0x80);
	/**
	 * Y 0xc8 with neutral chroma, which the app reads as #c8c8c8.
	 */
	private static final byte[] LIGHT = Device.frame(0xc8, 0x80, 0x80);

	private ActivityController<IdentifierActivity> controller;
	private IdentifierActivity activity;

	@Before
	public void setUp() {
		Device.reset();
		WelcomeActivity.HAVE_SOUND = true;
		// setup runs create, start and resume; the controller is kept so tests can pause and
		// resume later.
		controller = Robolectric.buildActivity(IdentifierActivity.class).setup();
		activity = controller.get();
		// Raising the surface lets the app open the camera and request frames. Without it, as in
		// the no-camera test, nothing is requested.
		Device.createSurface(activity);
	}

	@Test
	public void autoModeNamesTheCentreColourEveryThirdFrameAndSpeaksIt() {
		Device.deliver(GRAY);
		Device.wait(Duration.ofSeconds(1));
		Device.deliver(GRAY);
		// Two frames a second apart are not yet enough in auto mode: the code still reads #000000,
		// though the circle already shows the centre colour.
		assertEquals("#000000", Device.shownCode(activity));
		assertEquals(0xff404040, (int) ReflectionHelpers.getField(view(R.id.color_id_view), "mnCircleColor"));

		Device.wait(Duration.ofSeconds(1));
		Device.deliver(GRAY);
		// The third frame sets the code, the name and the preview swatch, and the name is spoken
		// because setUp turned HAVE_SOUND on.
		assertEquals("#404040", Device.shownCode(activity));
		assertEquals("Dark Greenish Gray", Device.shownName(activity));
		assertEquals(0xff404040, (int) ReflectionHelpers.getField(view(R.id.color_preview), "mnColor"));
		assertEquals("Dark Greenish Gray", spoken());
	}

	@Test
	public void manualModeNamesOneFrameForEachGet() {
		click(R.id.mode_btn);
		assertEquals(R.drawable.tutorial_manual_mode, imageOf(R.id.tutorial_view));
		assertEquals(R.drawable.mode_off_button_state, imageOf(R.id.mode_btn));

		click(R.id.get_btn);
		Device.deliver(GRAY);
		assertEquals("#404040", Device.shownCode(activity));
		assertEquals("Dark Greenish Gray", Device.shownName(activity));

		Device.wait(Duration.ofSeconds(1));
		Device.deliver(LIGHT);
		// A later frame without another get leaves the shown code unchanged.
		assertEquals("#404040", Device.shownCode(activity));

		click(R.id.get_btn);
		Device.deliver(LIGHT);
		assertEquals("#c8c8c8", Device.shownCode(activity));
	}

	@Test
	public void pauseFreezesTheFrameGetNamesItAndPlayResumes() {
		click(R.id.stop_btn);
		// After stop, the next delivered frame becomes the frozen picture.
		Device.deliver(LIGHT);
		assertEquals(View.VISIBLE, view(R.id.pause_frame).getVisibility());
		assertEquals(R.drawable.tutorial_pause_camera, imageOf(R.id.tutorial_view));

		click(R.id.get_btn);
		// get while paused names the frozen frame at once, with no new frame needed.
		assertEquals("#c8c8c8", Device.shownCode(activity));

		click(R.id.stop_btn);
		assertEquals(View.INVISIBLE, view(R.id.pause_frame).getVisibility());
		assertEquals(R.drawable.tutorial_auto_mode, imageOf(R.id.tutorial_view));
		Device.deliverUntilShown(GRAY);
		assertEquals("#404040", Device.shownCode(activity));
	}

	@Test
	public void modeButtonWhilePausedChoosesTheModeThatPlayResumes() {
		click(R.id.stop_btn);
		Device.deliver(LIGHT);
		click(R.id.mode_btn);
		// mode while paused keeps PAUSE and only changes which mode play resumes into; here that
		// is MANUAL.
		assertEquals(IdentifierActivity.PAUSE, activity.getState());

		click(R.id.stop_btn);
		assertEquals(IdentifierActivity.MANUAL, activity.getState());
		assertEquals(R.drawable.tutorial_manual_mode, imageOf(R.id.tutorial_view));
	}

	@Test
	public void paletteButtonsSwitchThePaletteWhichIsStoredAndReadBack() {
		AlertDialog dialog = openDialog();
		// The current palette's button is disabled. Picking another palette closes the dialog, and
		// the next save_btn click builds a new one.
		assertFalse(dialog.findViewById(R.id.simple_colors).isEnabled());
		clickIn(dialog, R.id.exotic_colors);
		assertFalse(dialog.isShowing());
		assertNotSame(dialog, openDialog());

		controller.pause();
		assertEquals(IdentifierActivity.EXOTIC_FORMAT,
				PreferenceManager.getDefaultSharedPreferences(activity).getInt(IdentifierActivity.COLOR_FORMAT, -1));
		// Overwriting the static choice before resume shows that resume reads the palette back
		// from the preferences; the palette's name is shown until a colour is named.
		IdentifierActivity.COLOR_FORMAT_SELECT = IdentifierActivity.SIMPLE_FORMAT;
		controller.resume();
		assertEquals("Exotic colours", Device.shownName(activity));

		dialog = openDialog();
		assertFalse(dialog.findViewById(R.id.exotic_colors).isEnabled());
		dialog.findViewById(R.id.ral_colors).performClick();
		controller.pause().resume();
		assertEquals("RAL colours", Device.shownName(activity));
		Device.deliverUntilShown(GRAY);
		// With RAL chosen, the same gray frame gets a different name than with the default
		// palette.
		assertEquals("Grey Brown", Device.shownName(activity));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveToGalleryWritesAnAnnotatedJpegThatIsScanned() throws Exception {
		Device.deliverUntilShown(GRAY);
		clickIn(openDialog(), R.id.save_to_gallery);
		Device.deliver(GRAY);
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Snapshot saved to the gallery", ShadowToast.getTextOfLatestToast());

		File[] saved = new File(Environment.getExternalStorageDirectory(), "ColorIdentifier").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{14}\\.jpeg"));
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// The snapshot keeps the frame's width of 640.
		assertEquals(Device.WIDTH, image.getWidth());
		// the top band is darkened by the mask
		assertTrue(Color.red(image.getPixel(5, 5)) < Color.red(image.getPixel(5, Device.HEIGHT / 2)));
	}

	@Test
	public void saveInManualModeBeforeAnyColourIsNamedStillSaves() throws Exception {
		// Manual mode with no get, then pause and save: a file must still be written although no
		// colour was named.
		click(R.id.mode_btn);
		click(R.id.stop_btn);
		Device.deliver(LIGHT);
		clickIn(openDialog(), R.id.save_to_gallery);
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Snapshot saved to the gallery", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSnapshotThatCannotBeWrittenIsReportedAndNotSent() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "ColorIdentifier");
		// A plain file where the folder should be makes the write fail, so no email intent may
		// start.
		assertTrue(folder.delete() && folder.createNewFile());
		Device.deliverUntilShown(GRAY);
		clickIn(openDialog(), R.id.email_photo);
		Device.deliver(GRAY);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("The snapshot could not be saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutACameraTheButtonsLeaveTheScreenUsable() {
		// no preview surface, so the camera is never opened
		IdentifierActivity noCamera = Robolectric.buildActivity(IdentifierActivity.class).setup().get();
		// Every button is pressed with no camera open. The test passes if none of them throws and
		// saving leaves no progress dialog showing.
		noCamera.findViewById(R.id.mode_btn).performClick();
		noCamera.findViewById(R.id.get_btn).performClick();
		noCamera.findViewById(R.id.mode_btn).performClick();
		noCamera.findViewById(R.id.save_btn).performClick();
		clickIn(ShadowAlertDialog.getLatestAlertDialog(), R.id.save_to_gallery);
		assertFalse(noCamera.mProgressDialog.isShowing());
	}

	@Test
	public void saveWithoutAUsableCardShowsAnAlertInstead() {
		// Each unusable storage state maps to its own alert message, and nothing is written in any
		// of them.
		String[][] cases = {
				{ Environment.MEDIA_UNMOUNTED, "The SD card is not mounted." },
				{ Environment.MEDIA_REMOVED, "There is no SD card. Insert one to save snapshots." },
				{ Environment.MEDIA_SHARED, "The SD card is shared over USB and cannot be used now." },
				{ Environment.MEDIA_MOUNTED_READ_ONLY, "The SD card is read-only." } };
		for (String[] storage : cases) {
			ShadowEnvironment.setExternalStorageState(storage[0]);
			clickIn(openDialog(), R.id.save_to_gallery);
			assertEquals(storage[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Reset so the next turn of the loop can open the dialog again.
			activity.mbDialogShown = false;
		}
		// The folder exists because setUp's screen created it, and it must still be empty.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "ColorIdentifier").list().length);
	}

	@Test
	public void emailSavesTheSnapshotAndSendsItWithSubjectAndText() {
		Device.deliverUntilShown(GRAY);
		clickIn(openDialog(), R.id.email_photo);
		Device.deliver(GRAY);

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("A colour from Color Identifier", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("This colour was named by Color Identifier.", sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(file.getPath()).isFile());
	}

	@Test
	public void torchButtonSwitchesTheLedAndTheChoiceSurvivesPause() {
		Button torch = (Button) openDialog().findViewById(R.id.toggle_torch);
		assertEquals(View.VISIBLE, torch.getVisibility());
		assertEquals("Turn torch on", torch.getText().toString());
		torch.performClick();
		assertTrue(light());

		controller.pause();
		// Pausing switches the LED off, and resume restores the chosen state.
		assertFalse(light());
		controller.resume();
		assertTrue(light());

		torch = (Button) openDialog().findViewById(R.id.toggle_torch);
		assertEquals("Turn torch off", torch.getText().toString());
		torch.performClick();
		assertFalse(light());
	}

	@Test
	public void torchButtonIsHiddenWithoutAnLed() {
		IdentifierActivity.mLed = null;
		// With mLed null the torch button is hidden, not just disabled.
		assertEquals(View.GONE, openDialog().findViewById(R.id.toggle_torch).getVisibility());
	}

	@Test
	public void houseAdOpensTheMarketSearchBesideOneNetworkAd() {
		assertEquals(View.VISIBLE, view(R.id.ad_house).getVisibility());
		// The two network ad views must differ in visibility.
		assertNotEquals(view(R.id.ad_sense).getVisibility(), view(R.id.ad_admob).getVisibility());

		click(R.id.ad_house);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
	}

	@Test
	public void aboutButtonOpensAbout() {
		click(R.id.about_btn);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inactivityTimerClosesTheScreenUnlessShutDown() {
		IdentifierActivity other = Robolectric.buildActivity(IdentifierActivity.class).setup().get();
		// Destroying the first screen must cancel its timer, so only the second screen finishes.
		controller.pause().stop().destroy();

		// Advances the main looper's clock by the five minutes after which InactivityTimer
		// finishes the screen.
		Device.wait(Duration.ofMinutes(5));
		assertTrue(other.isFinishing());
		assertFalse(activity.isFinishing());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		Device.idle();
	}

	private static void clickIn(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
		Device.idle();
	}

	private int imageOf(int id) {
		// Compares the resource id the drawable was created from, which identifies the tutorial or
		// button image.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private AlertDialog openDialog() {
		click(R.id.save_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static boolean light() {
		// Reads the flashlight state from the hardware service that the app switches.
		return IHardwareService.Stub.asInterface(null).getFlashlightEnabled();
	}
}
