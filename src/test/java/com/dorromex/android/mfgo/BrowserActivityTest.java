/*
 * Drives the browser activity under Robolectric through its main features. It covers the loading
 * dialog and the close button, the options menu, the JavaScript bridges and their host check, and
 * completion on the main thread. It also covers downloads, full-screen video and the file chooser
 * round trip. Pages are opened with an intent whose data is the page URL, and open polls until the
 * web view has both its chrome client and that URL. JsBrowser overrides two callbacks to record
 * what a page answered and which thread finished loading.
 */
package com.dorromex.android.mfgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorromex.android.browser.AbstractBrowserActivity;
import com.dorromex.android.browser.DorromexWebChromeClient;
import com.dorromex.android.browser.FileUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private static final String PAGE = "http://web.example/page";
	private final Application app = RuntimeEnvironment.getApplication();

	/** A browser whose page answers of jsEvaluate are kept, and which tells the thread that completed loading. */
	public static class JsBrowser extends BrowserActivity {
		String answer;
		/**
		 * Volatile so that the value written by whichever thread calls loadingComplete is seen by
		 * the test thread polling in Wait.
		 */
		volatile Thread completedOn;

		@Override
		public void jsResponse(String query, String response) {
			// Joins query and response so one assertion checks both; for example, document.title
			// and Spring give document.title=Spring.
			answer = query + "=" + response;
		}

		@Override
		public void loadingComplete() {
			completedOn = Thread.currentThread();
		}
	}

	private static <T extends BrowserActivity> ActivityController<T> open(Class<T> type) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(type, new Intent().setData(Uri.parse(PAGE))).setup();
		ShadowWebView wv = shadowOf(webView(c.get()));
		// Polls while idling the main looper until the chrome client is attached and the page URL
		// was the last one loaded; Wait fails after ten seconds.
		Wait.until(() -> wv.getWebChromeClient() != null && PAGE.equals(wv.getLastLoadedUrl()));
		return c;
	}

	private static WebView webView(Activity browser) {
		return browser.findViewById(AbstractBrowserActivity.WEB_VIEW_ID);
	}

	@Test
	public void browserLoadsPageWithLoadingDialogAndTitleBarCloses() throws Exception {
		BrowserActivity browser = open(BrowserActivity.class).get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		WebView wv = webView(browser);
		// Robolectric does not fire page callbacks on its own, so onPageFinished is called by hand
		// to end loading and dismiss the dialog.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
		assertFalse(loading.isShowing());

		browser.findViewById(R.id.left_img).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void menuGoesBackForwardAndReloadsAndShowsStopWhileLoading() throws Exception {
		BrowserActivity browser = open(BrowserActivity.class).get();
		WebView wv = webView(browser);
		Menu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		// Items are addressed by position: 0 is back, 1 forward, 2 stop and 3 reload. Stop shows
		// while loading, and reload shows after loadingFinished.
		assertTrue(menu.getItem(2).isVisible());
		assertFalse(menu.getItem(3).isVisible());
		browser.loadingFinished();
		assertFalse(menu.getItem(2).isVisible());
		assertTrue(menu.getItem(3).isVisible());

		// Two history entries give back and forward something to act on; each invocation counter
		// must then be exactly one.
		shadowOf(wv).pushEntryToHistory(PAGE);
		shadowOf(wv).pushEntryToHistory("http://web.example/other");
		browser.onOptionsItemSelected(menu.getItem(0));
		browser.onOptionsItemSelected(menu.getItem(1));
		browser.onOptionsItemSelected(menu.getItem(3));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		// Reloading counts as loading again, so stop is shown once more.
		assertTrue(menu.getItem(2).isVisible());
	}

	private static void answer(WebView wv, String response) {
		// Calls the evaluate method of the object registered as dorromex through reflection, as
		// the page's script would, passing the query and a response.
		ReflectionHelpers.callInstanceMethod(shadowOf(wv).getJavascriptInterface("dorromex"), "evaluate",
				ReflectionHelpers.ClassParameter.from(String.class, "document.title"),
				ReflectionHelpers.ClassParameter.from(String.class, response));
	}

	@Test
	public void pageBridgesCloseAndAnswerEvaluate() throws Exception {
		JsBrowser browser = open(JsBrowser.class).get();
		WebView wv = webView(browser);
		browser.jsEvaluate("document.title");
		// jsEvaluate loads a javascript: URL that calls back into the bridge with the quoted query
		// and the evaluated expression.
		assertEquals("javascript:dorromex.evaluate(\"document.title\", document.title)", shadowOf(wv).getLastLoadedUrl());
		wv.loadUrl(PAGE); // a device stays on the page under a javascript: url, Robolectric's WebView takes that url as the page
		answer(wv, "Spring");
		assertEquals("document.title=Spring", browser.answer);

		// a page of another host may call neither bridge
		wv.loadUrl("http://other.example/");
		answer(wv, "Forged");
		AbstractBrowserActivity.JavaScriptBridge bridge = (AbstractBrowserActivity.JavaScriptBridge) shadowOf(wv).getJavascriptInterface("NellyCmd");
		bridge.close();
		// The unchanged answer and the unfinished activity show that both bridge calls were
		// refused while the foreign host was loaded.
		assertEquals("document.title=Spring", browser.answer);
		assertFalse(browser.isFinishing());

		// Back on the original host the same bridge object is accepted again, so the host is
		// checked on each call against the current page.
		wv.loadUrl(PAGE);
		bridge.close();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void specialUrlCompletesLoadingOnMainThread() throws Exception {
		// A tel: URL is handed out without a page being loaded, yet loadingComplete must still
		// arrive on the main thread, which Wait lets run by idling the looper.
		JsBrowser browser = Robolectric.buildActivity(JsBrowser.class, new Intent().setData(Uri.parse("tel:123"))).setup().get();
		Wait.until(() -> browser.completedOn != null);
		assertEquals(Looper.getMainLooper().getThread(), browser.completedOn);
	}

	@Test
	public void downloadsAndFullScreenVideoGoToViewers() throws Exception {
		WebView wv = webView(open(BrowserActivity.class).get());
		// The download listener turns a download into a view intent carrying the given MIME type.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://web.example/menu.pdf", "", "", "application/pdf", 100);
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());

		VideoView video = new VideoView(app);
		// Robolectric's VideoView keeps the Uri in its shadow; the field is where Android keeps it
		ReflectionHelpers.setField(video, "mUri", Uri.parse("http://web.example/clip.mp4"));
		// Showing a VideoView as the custom view starts a player on its Uri; for this .mp4 path
		// the type must be video/mp4.
		shadowOf(wv).getWebChromeClient().onShowCustomView(video, null);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals("http://web.example/clip.mp4", player.getDataString());
		assertEquals("video/mp4", player.getType());
	}

	@Test
	public void fileChooserPicksFileThatComesBackToPage() throws Exception {
		ActivityController<BrowserActivity> browser = open(BrowserActivity.class);
		Uri[] received = new Uri[1];
		((DorromexWebChromeClient) shadowOf(webView(browser.get())).getWebChromeClient()).openFileChooser(u -> received[0] = u, "image/*");
		// Handing over the chooser callback starts the upload activity rather than returning a
		// file at once.
		Intent upload = shadowOf(app).getNextStartedActivity();
		assertEquals(FileUploadActivity.class.getName(), upload.getComponent().getClassName());
		// Pausing mirrors the browser going to the background while the chooser activity is in
		// front.
		browser.pause();

		FileUploadActivity chooser = Robolectric.buildActivity(FileUploadActivity.class, upload).setup().get();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// Returning a content Uri for the picker request finishes the chooser, and the browser
		// gets the Uri only once it resumes.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
		assertTrue(chooser.isFinishing());
		browser.resume();
		assertEquals(Uri.parse("content://media/photo/1"), received[0]);
		// the page has its file: a later return to the browser reports nothing more
		browser.pause().resume();
		assertEquals(Uri.parse("content://media/photo/1"), received[0]);
	}
}
