/*
 * Decides, for each url the WebView is about to load, whether another app should take it, and
 * reports page progress to the activity. shouldOverrideUrlLoading passes every url to
 * handleSpecialUrls. For e-mail, phone, SMS, vCard or unknown schemes, that method builds an
 * Intent, starts it on the UI thread and returns true, so the WebView loads nothing. Web urls
 * return false and load normally.
 */
package com.dorromex.android.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorromex.android.utils.SimpleVCard;

/**
 * The browser's WebViewClient: hands special urls (e-mail, phone, sms, vCards and other non-web
 * schemes) to the right application and tells the activity when a page starts, finishes or fails.
 */
public class DorromexWebViewClient extends WebViewClient {
	private final AbstractBrowserActivity activity;

	public DorromexWebViewClient(AbstractBrowserActivity activity) {
		this.activity = activity;
	}

	/**
	 * @return true when the url was handed to another application instead of the WebView
	 */
	static boolean handleSpecialUrls(String url, final AbstractBrowserActivity ctx) {
		final Intent intent;
		// The order of the tests matters: a url matched by an earlier test never reaches a later
		// one, and a url that no test and not isWeb accepts falls to the default intent at the
		// end.
		if (WebTools.isEmail(url)) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + WebTools.extractEmailAddress(url)));
			intent.putExtra(Intent.EXTRA_SUBJECT, WebTools.extractEmailSubject(url));
			intent.putExtra(Intent.EXTRA_TEXT, WebTools.extractEmailBody(url));
		} else if (WebTools.isPhone(url)) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		} else if (WebTools.isSMS(url)) {
			// Element 0 becomes the recipient after smsto: and element 1 the message body.
			String[] sms = WebTools.extractSMSDetails(url);
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms[0]));
			intent.putExtra("sms_body", sms[1]);
		} else if (url.toUpperCase().startsWith("BEGIN:VCARD")) {
			SimpleVCard vcard = new SimpleVCard(url);
			if (!vcard.isValid()) {
				ctx.error("Invalid vCard");
				// Returns true even on failure, so the WebView does not try to load the vCard text
				// as a page.
				return true;
			}
			intent = contactIntent(vcard);
		} else if (WebTools.isWeb(url)) {
			return false;
		} else {
			intent = WebTools.getDefaultIntent(url, null);
		}
		// Posted to the UI thread so the activity starts there, whatever thread calls this; the
		// method returns true before the intent has run.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ctx.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ctx.error("No application can open " + intent.getData());
				}
			}
		});
		return true;
	}

	private static Intent contactIntent(SimpleVCard vcard) {
		Intent i = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		i.putExtra(ContactsContract.Intents.Insert.NAME, vcard.getName());
		i.putExtra(ContactsContract.Intents.Insert.PHONE, vcard.getPhoneNumber1());
		i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, vcard.getPhoneNumber2());
		i.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, vcard.getPhoneNumber3());
		i.putExtra(ContactsContract.Intents.Insert.EMAIL, vcard.getEmail1());
		i.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, vcard.getEmail2());
		i.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, vcard.getEmail3());
		i.putExtra(ContactsContract.Intents.Insert.POSTAL, vcard.getAddress());
		i.putExtra(ContactsContract.Intents.Insert.COMPANY, vcard.getCompany());
		i.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, vcard.getJobTitle());
		i.putExtra(ContactsContract.Intents.Insert.NOTES, vcard.getNotes());
		return i;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleSpecialUrls(url, activity);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.loadingStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.loadingFinished();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Ends the loading state before reporting, so a failed page does not leave progress
		// showing.
		activity.loadingFinished();
		activity.error(description);
	}
}
