/*
 * Checks how the web view client routes URLs. handleSpecialUrls turns mail, phone, SMS, other
 * schemes and vCard text into intents started from the browser activity, while plain web links are
 * left for the web view to load. Each test reads the started intent from the activity's shadow, so
 * every handled URL consumes exactly one intent.
 */
package com.dorromex.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.Intents.Insert;

import com.dorromex.android.mfgo.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorromexWebViewClientTest {
	/**
	 * JUnit creates a new test instance per test method, so every test gets a freshly set-up
	 * activity and no started intents carry over between tests.
	 */
	private final BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();

	/** The intent handleSpecialUrls started for the url, after checking that it took the url. */
	private Intent handOut(String url) {
		// Asserting the boolean first makes a failure point at the URL that was not taken, rather
		// than at a null intent later on.
		assertTrue(DorromexWebViewClient.handleSpecialUrls(url, browser));
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void linkToEmailGoesToMailAppAndWebLinkStaysInBrowser() {
		DorromexWebViewClient client = new DorromexWebViewClient(browser);
		assertTrue(client.shouldOverrideUrlLoading(null, "mailto:shop@web.example"));
		Intent mail = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:shop@web.example", mail.getDataString());

		// False means the web view loads the link itself, so no activity may have been started for
		// it.
		assertFalse(client.shouldOverrideUrlLoading(null, "https://web.example/next"));
		assertNull(shadowOf(browser).getNextStartedActivity());
	}

	@Test
	public void matmsgGivesAddressSubjectAndBody() {
		// The MATMSG fields TO, SUB and BODY become the mailto data, the subject extra and the
		// text extra.
		Intent mail = handOut("MATMSG:TO:shop@web.example;SUB:Order;BODY:Two please;;");
		assertEquals("mailto:shop@web.example", mail.getDataString());
		assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Two please", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void phoneSmsAndOtherSchemesGoToTheirApps() {
		Intent dial = handOut("tel:+15550100");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+15550100", dial.getDataString());

		// The text after the second colon becomes the sms_body extra, and the data is rewritten to
		// the smsto scheme carrying only the number.
		Intent sms = handOut("sms:+15550100:See you at 8");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:+15550100", sms.getDataString());
		assertEquals("See you at 8", sms.getStringExtra("sms_body"));

		// A scheme with no dedicated handling is opened with ACTION_VIEW on the unchanged URL.
		Intent other = handOut("market://details?id=com.dorromex.android.mfgo");
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("market://details?id=com.dorromex.android.mfgo", other.getDataString());
	}

	@Test
	public void vCardGoesToNewContact() {
		// The FN, TEL, EMAIL and ORG lines map to the contact insert extras for name, phone, email
		// and company.
		Intent contact = handOut("BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL:+15550100\nEMAIL:ann@web.example\nORG:Shop\nEND:VCARD");
		assertEquals(Insert.ACTION, contact.getAction());
		assertEquals("Ann Lee", contact.getStringExtra(Insert.NAME));
		assertEquals("+15550100", contact.getStringExtra(Insert.PHONE));
		assertEquals("ann@web.example", contact.getStringExtra(Insert.EMAIL));
		assertEquals("Shop", contact.getStringExtra(Insert.COMPANY));
	}
}
