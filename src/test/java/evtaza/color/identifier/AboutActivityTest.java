/*
 * Checks under Robolectric that the about screen's two buttons start the expected intents: a send
 * intent with the app name as subject, and a market search by publisher.
 */
package evtaza.color.identifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void emailUsAndMoreAppsSendTheirIntents() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		about.findViewById(R.id.email_btn).performClick();
		// getNextStartedActivity consumes the intent, so the later call sees only the market
		// intent started by the second click.
		Intent email = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Color Identifier", email.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.more_app_btn).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
	}
}
