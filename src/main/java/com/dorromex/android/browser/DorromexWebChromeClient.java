/*
 * Extends WebChromeClient for the browser activity. A custom view containing a VideoView with a
 * URI is handed to the activity to play in another app; any other custom view goes into a black
 * frame over the window decor, in landscape and full screen. onHideCustomView empties the frame,
 * notifies the stored callback and restores the orientation and fullscreen state captured in the
 * constructor. File chooser requests store the upload callback and start FileUploadActivity;
 * reportUploadResult, called from the activity's onResume, delivers a URI once and clears it. Page
 * titles are forwarded to the activity.
 */
package com.dorromex.android.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.lang.reflect.Field;

/**
 * Restructured WebChromeClient to include support for video watching (make
 * video appear not in the web page but full-screen), and for uploading files to
 * custom web file-upload forms (look for `openFileChooser`).
 */
public class DorromexWebChromeClient extends WebChromeClient {
	private AbstractBrowserActivity activity = null;
	private WebView webView = null;
	private FrameLayout customView = null;
	private WebChromeClient.CustomViewCallback viewCallback = null;
	/**
	 * Captured at construction and restored by onHideCustomView.
	 */
	private int normalScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * True when the window was already full screen at construction; then neither showing nor
	 * hiding touches the fullscreen flag.
	 */
	private boolean fullscreen = false;
	private static final String UPLOAD_NOT_CONFIGURED = "File upload not configured.";

	private ValueCallback<Uri> uploadCallback;

	protected DorromexWebChromeClient(AbstractBrowserActivity activity,
			WebView webView) {
		this.activity = activity;
		this.webView = webView;
		normalScreenOrientation = activity.getRequestedOrientation();
		fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	/**
	 * Ignores requestedOrientation and runs the two-argument variant on the UI thread.
	 */
	@Override
	public void onShowCustomView(final View view, int requestedOrientation,
			final CustomViewCallback callback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onShowCustomView(view, callback);
			}
		});
	}

	/**
	 * Plays a video found in the custom view in a separate activity; otherwise
	 * shows the custom view full-screen in landscape.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		Window window = activity.getWindow();

		// Searched first: a found URI means external playback and no frame is shown.
		Uri videoUri = getVideoUri(view);
		if (videoUri == null) {
			// The frame is created once and reused; on later calls a visible view is hidden first,
			// which also fires the previous callback.
			if (customView == null) {

				FrameLayout topFrame = (FrameLayout) window.getDecorView();
				// Create a new FrameLayout
				customView = new FrameLayout(activity);
				customView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				customView.setBackgroundColor(Color.BLACK);
				topFrame.addView(customView); // Add the custom view to this new
												// FrameLayout
			} else if (isCustomViewShown()) {
				onHideCustomView();
			}
			customView.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			customView.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);

			for (int i = 0; i < webView.getChildCount(); i++) {
				View v = webView.getChildAt(i);
				v.setVisibility(View.VISIBLE);
			}
			// Landscape is forced while the view shows; the prior orientation comes back on hide.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (!fullscreen) {
				window.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			/** The following is: Change Activity to play video. **/
			activity.playVideo(videoUri.toString());
		}
		// Stored in the video branch too, so a later onHideCustomView, such as the one the
		// activity's back press triggers, still notifies it.
		this.viewCallback = callback;
	}

	/**
	 * Depth-first search: a VideoView yields its private mUri read by reflection, or null if that
	 * fails; for a ViewGroup the children are searched in order and the first non-null URI wins.
	 */
	private static Uri getVideoUri(View v) {
		if (v instanceof VideoView) {
			Uri u = null;
			try {
				Field mUriField = VideoView.class.getDeclaredField("mUri");
				mUriField.setAccessible(true);
				u = (Uri) mUriField.get(v);
			} catch (Exception e) {
			}
			return u;
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			Uri u = null;
			for (int i = 0; i < vg.getChildCount(); i++) {
				u = getVideoUri(vg.getChildAt(i));
				if (u != null) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * False once onHideCustomView removes the children, even though the frame still exists.
	 */
	protected boolean isCustomViewShown() {
		return (customView != null && customView.isShown() && customView
				.getChildCount() > 0);
	}

	@Override
	public View getVideoLoadingProgressView() {
		return new ProgressBar(activity);
	}

	@Override
	public void onHideCustomView() {
		if (customView != null) {
			customView.setVisibility(View.GONE);
			customView.removeAllViews();
		}
		if (viewCallback != null) {
			// Cleared after use so the callback fires at most once per shown view.
			viewCallback.onCustomViewHidden();
			viewCallback = null;
		}
		if (activity != null) {
			// restore the orientation and, unless it was already set, leave fullscreen
			activity.setRequestedOrientation(normalScreenOrientation);
			if (!fullscreen) {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	// Hidden WebChromeClient callback, so it cannot carry @Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		// Stored before the chooser starts so the result can reach this request.
		this.uploadCallback = uploadMsg;

		try {
			Intent i = new Intent(activity, FileUploadActivity.class);

			activity.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			Log.e(getClass().getName(), UPLOAD_NOT_CONFIGURED, anfe);
			Toast.makeText(activity, UPLOAD_NOT_CONFIGURED, Toast.LENGTH_LONG)
					.show();

			// When no activity handles the intent, the page gets null at once.
			reportUploadResult(null);
			uploadCallback = null;
		}
	}

	// Hidden WebChromeClient callback, so it cannot carry @Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	/**
	 * One-shot: a later call with no pending callback does nothing.
	 */
	protected void reportUploadResult(Uri uri) {
		if (uploadCallback != null) {
			uploadCallback.onReceiveValue(uri);
			uploadCallback = null;
		}
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Only stores the title; nothing here updates a visible title.
		activity.setPageTitle(title);
	}
}
