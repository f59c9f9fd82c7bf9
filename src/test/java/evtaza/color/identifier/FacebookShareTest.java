/*
 * Exercises the share path end to end under Robolectric. The capture screen pauses on a frame and
 * uploads it to a local ImageHost, whose upload page reaches the app through a system property.
 * The link that comes back is passed to the Facebook login screen, which posts it. A post is
 * detected from Facebook-tagged log lines. Stored sessions are seeded through SessionStore, so the
 * login dialog's choice between reusing and replacing a session can be driven by its buttons.
 * Upload and publish failures are checked through toasts.
 */
package evtaza.color.identifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;

import evtaza.color.identifier.fb.SessionStore;

import imagehost.ImageHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	/**
	 * A uniform frame with Y 0x40 and neutral chroma, used for every frame this class delivers.
	 */
	private static final byte[] GRAY = Device.frame(0x40, 0x80, 0x80);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ImageHost host;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// ImageHost keeps uploads in the per-test temporary folder, so the first test can count
		// and read them.
		host = new ImageHost(0, folder.getRoot());
		// The app reads its upload page from this property, so uploads reach this test's host;
		// tearDown clears it so no later test inherits the address.
		System.setProperty(ForwardActivity.UPLOAD_PAGE_PROPERTY, host.getUploadPage());
	}

	@After
	public void tearDown() {
		host.stop();
		System.clearProperty(ForwardActivity.UPLOAD_PAGE_PROPERTY);
	}

	@Test
	public void uploadGoesToTheImageHostAndItsLinkIsPublishedAfterSignIn() throws Exception {
		IdentifierActivity capture = startCapture();
		upload(capture);
		// The upload runs off the main thread; waiting until the share intent is started also
		// handles what it posts back.
		Device.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);

		File[] stored = folder.getRoot().listFiles();
		assertEquals(1, stored.length);
		byte[] image = Files.readAllBytes(stored[0].toPath());
		// 0xff 0xd8 is the JPEG start-of-image marker, so the stored upload is a JPEG.
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(image, 2));

		Intent share = shadowOf(capture).getNextStartedActivity();
		String link = share.getStringExtra(IdentifierActivityHandler.IMAGE_LINK);
		// The link passed on is the host's address, then /images/, then the stored file's name, so
		// it points at exactly the uploaded file.
		assertEquals(host.getAddress() + "/images/" + stored[0].getName(), link);

		// The login screen is built from the share intent itself, so it gets the link exactly as
		// the capture screen sent it.
		FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class, share).setup().get();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(posted(link));
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// A successful sign-in leaves a valid session in the preferences, which restore reports as
		// true.
		assertTrue(SessionStore.restore(new Facebook(), login));
	}

	@Test
	public void uploadFailuresShowAToast() throws Exception {
		IdentifierActivity capture = startCapture();
		// A page the host does not serve makes the upload fail with a refusal, which gives a
		// different toast than the network error further down.
		System.setProperty(ForwardActivity.UPLOAD_PAGE_PROPERTY, host.getAddress() + "/no_such_page");
		upload(capture);
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The image host did not accept the snapshot", ShadowToast.getTextOfLatestToast());
		// After a failed upload the capture screen is back in AUTO instead of staying paused.
		assertEquals(IdentifierActivity.AUTO, capture.getState());

		ShadowToast.reset();
		host.stop();
		// Stopping the host turns the next upload into a network error; mbDialogShown is reset so
		// save_btn can open the dialog again.
		capture.mbDialogShown = false;
		upload(capture);
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedSessionIsAskedToPublish() throws Exception {
		storeSession("stored-token");
		FacebookLoginActivity login = startLogin("http://127.0.0.1/images/1.jpeg");

		// For a stored session the dialog's positive button publishes with that session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Device.waitFor(() -> posted("http://127.0.0.1/images/1.jpeg"));
		assertTrue(posted("http://127.0.0.1/images/1.jpeg"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void anotherAccountClearsTheStoredSessionAndSignsInAnew() throws Exception {
		storeSession("stored-token");
		FacebookLoginActivity login = startLogin("http://127.0.0.1/images/2.jpeg");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Another account", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();

		Facebook session = new Facebook();
		assertTrue(SessionStore.restore(session, login));
		// Another account clears the old session, and the new sign-in stores a token different
		// from the seeded one.
		assertNotEquals("stored-token", session.getAccessToken());
		Device.waitFor(() -> posted("http://127.0.0.1/images/2.jpeg"));
		assertTrue(posted("http://127.0.0.1/images/2.jpeg"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aFailedPublishShowsAnErrorAndNoSuccess() throws Exception {
		// Two failure shapes: an HTML error page returned as the answer, and an IOException from
		// the request. Both must end in the same network-error toast.
		String[] answers = { "<html><head><title>Error</title></head></html>", null };
		for (final String answer : answers) {
			ShadowToast.reset();
			storeSession("stored-token");
			FacebookLoginActivity login = startLogin("http://127.0.0.1/images/3.jpeg");
			Facebook failing = new Facebook() {
				@Override
				public String request(Bundle parameters) throws IOException {
					if (answer == null) {
						throw new IOException("no network");
					}
					return answer;
				}
			};
			failing.setAccessToken("stored-token");
			// Swapping the activity's Facebook object after setup sends the publish through the
			// failing request.
			ReflectionHelpers.setField(login, "mFacebook", failing);

			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void transformsEncodeSpecialCharactersAndKeepTheRest() {
		// Reserved characters are percent-encoded, including space as %20 and the apostrophe as
		// %27, while letters, digits and dots pass through unchanged.
		assertEquals("http%3A%2F%2Fhost%3A80%2Fa%20b.jpeg%3Fx%3D1%26y%3D%27z%27",
				FacebookLoginActivity.transformToURL("http://host:80/a b.jpeg?x=1&y='z'"));
		assertEquals("%25%23%40%2B%2C%3B%09", FacebookLoginActivity.transformToURL("%#@+,;\t"));
		// For transformToHTML, only the text after a line break is checked, and it must stay at
		// the end.
		assertTrue(FacebookLoginActivity.transformToHTML("a\nbc").endsWith("bc"));
	}

	private static IdentifierActivity startCapture() {
		IdentifierActivity capture = Robolectric.buildActivity(IdentifierActivity.class).setup().get();
		Device.createSurface(capture);
		// Three frames a second apart bring the screen to a named colour before any upload.
		Device.deliverUntilShown(GRAY);
		return capture;
	}

	/** The dialog's upload, from live preview: the app pauses on a frame, then uploads it. */
	private static void upload(IdentifierActivity capture) {
		capture.findViewById(R.id.save_btn).performClick();
		Device.idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upload_to_facebook).performClick();
		Device.idle();
		// The frame delivered after upload is chosen is the one the app pauses on and sends.
		Device.deliver(GRAY);
	}

	private static void storeSession(String token) {
		Facebook session = new Facebook();
		session.setAccessToken(token);
		session.setAccessExpires(System.currentTimeMillis() + 60000L);
		SessionStore.save(session, RuntimeEnvironment.getApplication());
	}

	private static FacebookLoginActivity startLogin(String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookLoginActivity.class)
				.putExtra(IdentifierActivityHandler.IMAGE_LINK, link);
		FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		return login;
	}

	/** Whether the stand-in was asked to post this link with links.post. */
	private static boolean posted(String link) {
		// The link is matched in its encoded form, as transformToURL produces it, inside a
		// links.post request line.
		String url = "url=" + FacebookLoginActivity.transformToURL(link);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
			if (item.msg.contains("method=links.post") && item.msg.contains(url)) {
				return true;
			}
		}
		return false;
	}
}
