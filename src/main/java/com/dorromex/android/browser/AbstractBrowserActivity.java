/*
 * Builds a vertical screen holding an optional header, a WebView kept invisible until loading
 * first ends, and an optional footer, with back, forward, stop and reload in the options menu.
 * onCreate shows a loading dialog and starts a worker thread that takes the URL from the intent's
 * data or from getInitialUrl. That URL is either handled by
 * DorromexWebViewClient.handleSpecialUrls, followed by a deferred close, or loaded after the
 * WebView is configured and its chrome client and download listener are attached on the UI thread.
 * Loading state moves through showLoading and hideLoading, driven by the LoadingProgressListener
 * callbacks and by navigation. hideLoading reveals the WebView, refreshes the back and forward
 * items and calls loadingComplete.
 */
package com.dorromex.android.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Provides no-frills wrapper for a browser instance, with back/forward/stop/reload
 * menu items. Can also provide a "HEADER" or "FOOTER" view (e.g. navigation bar) that shows just above
 * and below the webview, respectively.
 */
public abstract class AbstractBrowserActivity extends Activity implements
		LoadingProgressListener {
	/**
	 * Static, so it is shared across instances; onResume passes it to the chrome client's pending
	 * upload callback and resets it, so a null value reports no file.
	 */
	static Uri FileUploadURI = null;
	/**
	 * Current loading dialog or null; the timer thread in showLoading compares against it so an
	 * old timer never dismisses a newer dialog.
	 */
	private ProgressDialog loading;
	/**
	 * These menu items stay null until onCreateOptionsMenu runs, which is why setLoading and
	 * hideLoading check before touching them.
	 */
	private MenuItem back = null;
	private MenuItem forward = null;
	private MenuItem stop = null;
	private MenuItem reload = null;

	protected WebView wv = null;
	private DorromexWebChromeClient chromeClient = null;
	private String pageTitle = "";
	private WebSettings initialSettings = null;
	/**
	 * Set in onPause so showLoading opens no dialog while the activity is not in front.
	 */
	private boolean isPaused = false;
	/**
	 * Null until setLoading first runs; onCreateOptionsMenu hides reload in that case and
	 * otherwise replays the stored value.
	 */
	private Boolean isLoading = null;

	/**
	 * Set by the timer in scheduleClose and consumed by onWindowFocusChanged, which then performs
	 * a back press.
	 */
	private boolean closeSoon = false;

	public static final String JSNAME = "NellyCmd";

	public static final int WEB_VIEW_ID = 92;

	/**
	 * Object exposed to page scripts under JSNAME; bridge calls arrive off the UI thread, so close
	 * posts its work to the UI thread, where the WebView URL may be read.
	 */
	public static class JavaScriptBridge {
		private AbstractBrowserActivity ac;

		public JavaScriptBridge(AbstractBrowserActivity ac) {
			this.ac = ac;
		}

		/**
		 * Closes the enclosing activity, when a trusted page asks.
		 */
		@JavascriptInterface
		public void close() {
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ac.isTrustedUrl(ac.getCurrentUrl())) {
						ac.finish();
					}
				}
			});
		}

	}

	/**
	 * @return whether zooming is allowed; passed on when the webview is set up.
	 */
	public abstract boolean shouldAllowZoom();

	/**
	 * @return icon of the reload menu item; if null, a default icon is used
	 */
	public abstract Drawable getReloadDrawableIcon();

	/**
	 * @return icon of the back menu item; if null, a default icon is used
	 */
	public abstract Drawable getBackDrawableIcon();

	/**
	 * @return icon of the forward menu item; if null, a default icon is used
	 */
	public abstract Drawable getFwdDrawableIcon();

	/**
	 * @return icon of the stop menu item; if null, a default icon is used
	 */
	public abstract Drawable getStopDrawableIcon();

	/**
	 * @return header to show above the webview
	 */
	public abstract View getHeaderView();

	/**
	 * @return footer to show under the webview
	 */
	public abstract View getFooterView();

	/**
	 * Callback for when the webview starts to actually show.
	 */
	public abstract void loadingComplete();

	/**
	 * Used only when the launching intent carries no data URI.
	 */
	public abstract String getInitialUrl();

	/**
	 * @return whether the page at the url may call the JavaScript bridges
	 */
	public abstract boolean isTrustedUrl(String url);

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && closeSoon) {
			closeSoon = false;
			onBackPressed();
		}
	}

	/**
	 * Subclasses may override this to expose a different object under JSNAME.
	 */
	protected Object getJavaScriptInterface() {
		return new JavaScriptBridge(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setBackgroundColor(Color.BLACK);
		View v;
		v = getHeaderView();
		if (v != null) {
			topLayout.addView(v);
		}

		wv = new WebView(this);
		// Stays invisible until hideLoading posts a visibility change, so no blank page shows
		// while the first load runs.
		wv.setVisibility(View.INVISIBLE);
		// A weight of 1 makes the WebView take all space left between header and footer.
		wv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		wv.setId(WEB_VIEW_ID);
		// Registered here in onCreate, before the worker thread starts loading any URL.
		wv.addJavascriptInterface(getJavaScriptInterface(), JSNAME);

		// Kept in a field so the worker thread can pass the same settings object to
		// WebTools.setupWebView.
		initialSettings = wv.getSettings();
		initialSettings.setAllowFileAccess(true);
		// enable database (HTML5/Localstorage API) for WebView
		initialSettings.setDatabaseEnabled(true);
		initialSettings.setDatabasePath("/data/data/"
				+ wv.getContext().getPackageName() + "/databases/");
		initialSettings.setDomStorageEnabled(true); // Supports Local Storage

		topLayout.addView(wv);
		v = getFooterView();
		if (v != null) {
			topLayout.addView(v);
		}
		showLoading();
		setContentView(topLayout);

		// URL choice and WebView setup run on this worker; only listener attachment goes back to
		// the UI thread.
		new StartUpThread().start();
	}

	private class StartUpThread extends Thread {
		@Override
		public void run() {
			String url = null;
			Intent i = getIntent();
			if (i != null) {
				Uri u = i.getData();
				if (u != null)
					url = u.toString();
			}
			if (url == null) {
				url = getInitialUrl();
			}

			// A URL consumed by handleSpecialUrls is never loaded: the dialog is hidden and the
			// activity is scheduled to close instead.
			if (url != null && DorromexWebViewClient
					.handleSpecialUrls(url, AbstractBrowserActivity.this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
				scheduleClose();
			} else {
				WebTools.setupWebView(AbstractBrowserActivity.this, wv,
						initialSettings, url, shouldAllowZoom());

				chromeClient = getWebChromeClient(
						AbstractBrowserActivity.this, wv);

				final NonHttpHandler downloader = new NonHttpHandler(wv,
						AbstractBrowserActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wv.setWebChromeClient(chromeClient);
						wv.setDownloadListener(downloader);
					}
				});
			}
		}
	}

	protected WebViewClient getWebViewClient() {
		return new DorromexWebViewClient(this);
	}

	protected DorromexWebChromeClient getWebChromeClient(
			AbstractBrowserActivity ctx, WebView wv) {
		return new DorromexWebChromeClient(ctx, wv);
	}

	private static final int BACK_ID = 55;
	private static final int FWD_ID = 56;
	private static final int STOP_ID = 57;
	private static final int REFRESH_ID = 58;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Stop and Reload share group 2 and order 3; setLoading keeps exactly one of them visible
		// once the menu exists.
		back = setIcon(menu.add(0, BACK_ID, 1, "Back"),
				getBackDrawableIcon(), android.R.drawable.ic_media_previous);
		forward = setIcon(menu.add(1, FWD_ID, 2, "Forward"),
				getFwdDrawableIcon(), android.R.drawable.ic_media_next);
		stop = setIcon(menu.add(2, STOP_ID, 3, "Stop"),
				getStopDrawableIcon(),
				android.R.drawable.ic_menu_close_clear_cancel);
		reload = setIcon(menu.add(2, REFRESH_ID, 3, "Reload"),
				getReloadDrawableIcon(), android.R.drawable.ic_menu_rotate);
		if (isLoading == null) {
			reload.setVisible(false);
		} else {
			setLoading(isLoading);
		}
		// Enablement reflects the WebView history at menu creation; hideLoading refreshes it after
		// each load.
		back.setEnabled(backEnabled());
		forward.setEnabled(forwardEnabled());
		return true;
	}

	/**
	 * Uses the platform resource when the subclass returns null for its icon.
	 */
	private static final MenuItem setIcon(MenuItem item, Drawable d,
			int defaultRes) {
		if (d == null) {
			item.setIcon(defaultRes);
		} else {
			item.setIcon(d);
		}
		return item;
	}

	/**
	 * The value is stored even before the menu exists so onCreateOptionsMenu can replay it; stop
	 * and reload are created together, so checking stop covers reload.
	 */
	private void setLoading(boolean value) {
		isLoading = value;
		if (stop != null) {
			if (isLoading) {
				stop.setVisible(true);
				reload.setVisible(false);
			} else {
				stop.setVisible(false);
				reload.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case BACK_ID:
			back();
			return true;
		case FWD_ID:
			forward();
			return true;
		case STOP_ID:
			wv.stopLoading();
			return true;
		case REFRESH_ID:
			// The dialog and the Stop item appear before reload starts, not only when the progress
			// callback arrives.
			showLoading();
			wv.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		// Besides marking the pause, the open dialog is dismissed and any full-screen custom view
		// is hidden before loading stops.
		isPaused = true;
		super.onPause();
		hideLoading();
		dismissVideo();
		wv.stopLoading();
	}

	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
		if (chromeClient != null) {
			chromeClient.reportUploadResult(FileUploadURI);
			FileUploadURI = null;
		}
	}

	/**
	 * Reports whether a custom view was visible before hiding it, which lets back() treat the
	 * press as closing the video; onHideCustomView runs in either case.
	 */
	private boolean dismissVideo() {
		boolean retVal = false;
		if (chromeClient != null) {
			retVal = chromeClient.isCustomViewShown();
			chromeClient.onHideCustomView();
		}
		return retVal;
	}

	protected void playVideo(String videoUrl) {
		startActivity(WebTools.getDefaultIntent(videoUrl, "video/mp4"));
	}

	/**
	 * The one-second timer only sets closeSoon; the close itself waits until the window next gains
	 * focus and onWindowFocusChanged calls onBackPressed. An interrupt still sets the flag.
	 */
	protected final void scheduleClose() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				closeSoon = true;
			}
		}.start();
	}

	public void jsResponse(String query, String response) {
	}

	public void jsEvaluate(String query) {
		// The query is passed both as a string and as an expression: for query a.b the page runs
		// dorromex.evaluate("a.b", a.b).
		wv.loadUrl("javascript:dorromex.evaluate(\"" + query + "\", " + query
				+ ")");
	}

	public void setPageTitle(String title) {
		this.pageTitle = title;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents relaunched from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are
		// skipped, as is a URL equal to the one shown, so neither reloads the page.
		if (intent != null
				&& Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != (intent
						.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
			String url = intent.getDataString();

			if (url != null && !url.equals(wv.getUrl())) {
				loadUrl(url);
			}
		}
		// Stored so later getIntent calls return the newest intent.
		setIntent(intent);
	}

	protected void loadUrl(String url) {
		// Same special-URL routing as the worker thread, but the dialog is left as it is when the
		// URL is consumed.
		if (url != null && DorromexWebViewClient
				.handleSpecialUrls(url, AbstractBrowserActivity.this)) {
			scheduleClose();
		} else {
			showLoading();
			wv.loadUrl(url);
		}
	}

	public boolean backEnabled() {
		return (wv != null ? wv.canGoBack() : false);
	}

	public boolean forwardEnabled() {
		return (wv != null ? wv.canGoForward() : false);
	}

	public String getCurrentUrl() {
		return wv.getUrl();
	}

	@Override
	public void onBackPressed() {
		if (!back()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true when the press was used, first to close a custom view and then to go back in
	 * history; onBackPressed falls back to the default only on false.
	 */
	public boolean back() {
		boolean retVal = false;
		if (!dismissVideo()) {
			if (wv != null && wv.canGoBack()) {
				showLoading();
				wv.goBack();
				retVal = true;
			}
		} else {
			retVal = true;
		}
		return retVal;
	}

	public boolean forward() {
		boolean retVal = false;
		if (wv != null && wv.canGoForward()) {
			showLoading();
			wv.goForward();
			retVal = true;
		}
		return retVal;
	}

	/**
	 * At most one dialog exists at a time. After 3 s it becomes cancelable, and cancelling hides
	 * it; 12 s later, at 15 s in all, it is dismissed if still current. setLoading(true) runs even
	 * when no dialog is opened.
	 */
	private synchronized void showLoading() {
		setLoading(true);
		if (loading == null && !isPaused) {
			final ProgressDialog curr = WebTools.showLoadingDialog(this);
			loading = curr;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}

					curr.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							hideLoading();
						}
					});
					curr.setCancelable(true);

					// then, close the dialog unless a newer one replaced it
					try {
						Thread.sleep(12000);
					} catch (InterruptedException e) {
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loading == curr) {
								hideLoading();
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Works with no dialog open; any exception from dismiss is ignored and the field is still
	 * cleared.
	 */
	private synchronized void hideLoading() {
		if (loading != null) {
			try {
				loading.dismiss();
			} catch (Exception e) {
			}
		}
		loading = null;
		// Posted to the WebView's queue so the visibility change runs on the UI thread after
		// pending work.
		wv.post(new Runnable() {
			@Override
			public void run() {
				wv.setVisibility(View.VISIBLE);
			};
		});
		// Back and forward are created together, so checking back covers forward.
		if (back != null) {
			back.setEnabled(backEnabled());
			forward.setEnabled(forwardEnabled());
		}
		// Runs on every hide, including cancel, timeout and pause, not only on the first display.
		loadingComplete();
	}

	@Override
	public void loadingFinished() {
		setLoading(false);
		hideLoading();
	}

	@Override
	public void loadingStarted() {
		showLoading();
	}
}
