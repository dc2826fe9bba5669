/*
 * Runs the scan screen's control flow on a main-thread Handler. Search results come in through
 * onSearchResult and handleResponse. These forward the results to the SDK client and then show an
 * error, the nothing-found tip, or the first layer. Delayed runnables show the tip, restart
 * scanning and switch off QR scanning; POI events cancel the pending ones. Back presses undo one
 * state at a time in priority order. EventBus pause and resume events set tipSuppressed, and
 * resume also schedules a restart.
 */
package com.pelvalia.player.fragment;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsTracker;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.event.ScanPausedEvent;
import com.pelvalia.player.event.ScanResumedEvent;
import com.pelvalia.player.ui.TipView;
import com.pelvalia.player.vision.referenceimage.ReferenceImageLayer;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.VisualSearchResult;
import com.pelvalia.search.SearchListener;
import com.pelvalia.search.SearchResponse;
import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.search.SearchTask;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.BackPressListener;
import com.pelvalia.util.PlayerServices;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Scan screen. A tap captures a camera frame, uploads it as an image search, and shows the first
 * matching layer as a reference-image layer. POI events from the scan controller are counted in
 * trackedImages and trackedQrCodes. The tip and the scan restart run only while both counters
 * are zero.
 */
public class VisualSearchFragment extends BaseLayerFragment implements SearchListener, IntentHandler, PoiListener, BackPressListener {

	static final String logTag = VisualSearchFragment.class.getSimpleName();
	/**
	 * Scan button. It is visible while no layer is loaded and no search is running.
	 */
	View scanView;
	TipView tipView;
	AudioPlayerView audioView;
	/**
	 * Must be set through setScanController before views are created or POI events arrive; most
	 * methods use it without a null check.
	 */
	ArViewFragment scanController;
	/**
	 * Created in onCreate; the POI callbacks check it for null.
	 */
	Handler handler;
	/**
	 * Layers from the last successful search; starts as the shared empty list.
	 */
	List layers = Collections.emptyList();
	boolean searching = false;
	/**
	 * Counts of tracked reference images and QR codes, never lowered below zero. Both being zero
	 * is the condition for tips and restarts.
	 */
	volatile int trackedImages = 0;
	volatile int trackedQrCodes = 0;
	boolean tipSuppressed = false;
	/**
	 * Set by ImageUploadRunnable, cleared in handleResponse, and cancelled by cancelSearch and
	 * onPause.
	 */
	SearchTask searchTask;

	private boolean hideAudioIfVisible() {
		if (audioView.getVisibility() == View.VISIBLE) {
			audioView.hide();
			return true;
		}
		return false;
	}

	private boolean dismissQrCodes() {
		// Turns QR scanning off, forgets all QR codes and brings back the scan button.
		if (trackedQrCodes > 0) {
			scanController.setQrCodeScanningEnabled(false);
			trackedQrCodes = 0;
			scanView.setVisibility(View.VISIBLE);
			updateWatermark(false);
			return true;
		}
		return false;
	}

	private boolean closeLayer() {
		// Acts only when a layer is loaded: unloads it, resets tracking and zeroes both counters.
		if (getController() != null) {
			loadLayer(null);
			layers = Collections.emptyList();
			getTrackingController().reset();
			scanController.setQrCodeScanningEnabled(false);
			trackedImages = 0;
			trackedQrCodes = 0;
			return true;
		}
		return false;
	}

	private boolean hideTip() {
		if (tipView.isShown()) {
			tipView.hide();
			scanView.setVisibility(View.VISIBLE);
			updateWatermark(false);
			return true;
		}
		return false;
	}

	private boolean cancelSearch() {
		// Cancels any upload and turns base scanning off. The scan button comes back only when no
		// layer is shown.
		if (searching) {
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			scanController.setBaseEnabled(false);
			if (getController() == null) {
				scanView.setVisibility(View.VISIBLE);
				updateWatermark(false);
			}
			searching = false;
			return true;
		}
		return false;
	}

	private View.OnClickListener scanClickListener = new ScanClickListener(this);
	/**
	 * The preview listener overwrites this file on each scan; the tip view and
	 * shouldShowNoResultsFound read it. Uses the external cache, or the internal cache when the
	 * external one is null.
	 */
	final String getColorImagePath() {
		File dir = getActivity().getExternalCacheDir();
		if (dir == null) {
			dir = getActivity().getCacheDir();
		}
		return dir + "/" + "scan_color.jpg";
	}

	/**
	 * The grayscale file that ImageUploadRunnable uploads.
	 */
	final String getGrayImagePath() {
		File dir = getActivity().getExternalCacheDir();
		if (dir == null) {
			dir = getActivity().getCacheDir();
		}
		return dir + "/" + "scan.jpg";
	}

	Camera.PreviewCallback previewCallback = new PreviewFrameListener(this);

	@Override
	public void onSearchResult(SearchResultEvent event) {
		handleResponse((SearchResponse) event);
	}

	public void handleResponse(SearchResponse response) {
		Log.d(logTag, "handleResponse()");

		// If we cancelled the search, don't bother showing the results
		if (!searching) {
			return;
		}
		// Clearing searching here makes any later response for the same scan return early.
		searchTask = null;
		searching = false;

		final int sdkNumLayers = response.layers.size();

		
		// Each result becomes an SDK result with id, title, icon URL and icon ids. The SDK client
		// gets them whether or not the search succeeded.
		final VisualSearchResult[] sdkLayers = new VisualSearchResult[sdkNumLayers];
		for (int i = 0; i < sdkLayers.length; i++) {
			Layer20 layer = (Layer20) response.layers.get(i);
			
			Layer sdkLayer = new Layer(layer.getId(),
					layer.getTitle(),
					layer.getIconUrl());
			
			String[] icons = new String[layer.icons.length];
			for (int j = 0; j < icons.length; j++) {
				icons[j] = layer.icons[j].id;
			}
			
			sdkLayers[i] = new VisualSearchResult(sdkLayer, icons);
		}
		sdkClient.onVisualSearchResult(response.getErrorCode(), response.getErrorMessage(), sdkLayers);

		if (!response.isSuccessful()) {
			// report result to localytics
			if (response.getErrorCode() != -1) {
				// Error code -1 is not tracked. Codes -1 and -2 show the no-connection string, and
				// other codes show the response's own message.
				LocalyticsTracker.trackSearchResult(response.getErrorCode(), false, 0);
			}
			String errorMessage;
			switch (response.getErrorCode()) {
			case -2:
			case -1:
				errorMessage = getString(R.string.no_connection_message);
				break;
			default:
				errorMessage = response.getErrorMessage();
				break;
			}
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			scanView.setVisibility(View.VISIBLE);
			updateWatermark(false);
		} else {
			// Kept so that showLayer can check membership and closeLayer can clear it.
			layers = response.layers;

			final boolean resultFound = !response.layers.isEmpty();
			// report result to localytics
			LocalyticsTracker.trackSearchResult(response.getErrorCode(), resultFound, response.layers.size());

			if (!resultFound) {
				// The "nothing found" tip or the scan button appears only when no reference image or
				// QR code is tracked.
				if (trackedQrCodes == 0 && trackedImages == 0) {
					if (sdkClient.shouldShowNoResultsFound(new File(getColorImagePath()))) {
						tipView.showNothingFound();
					} else {
						scanView.setVisibility(View.VISIBLE);
						updateWatermark(false);
					}
				}
			} else {
				if (trackedQrCodes == 0 && trackedImages == 0) {
					// The tip appears 2 s later unless a POI appears first, since onPoiAppeared
					// removes it.
					handler.postDelayed(showTipRunnable, 2000);
				}
				// Only the first result layer is shown.
				showLayer((Layer20) layers.get(0), null);
			}

		}
		// Reached on every path after the searching check, so base scanning always ends with a
		// response.
		scanController.setBaseEnabled(false);
	}

	@Override
	protected void loadLayerInternal(LayerController layerController, Uri uri, boolean startRendering) {
		super.loadLayerInternal(layerController, uri, startRendering);

		if (scanView != null) {
			// scanView is null before onCreateView. Once it exists, a loaded layer hides the
			// button and raises the watermark, and a null load shows the button again.
			scanView.setVisibility(layerController == null ? View.VISIBLE : View.GONE);
			updateWatermark(layerController != null);
		}

		// Needs scanController to be set, even when the view does not exist yet.
		scanController.setBaseEnabled(false);
	}

	public void showLayer(Layer20 layer, Uri uri) {
		// The result list is kept only when the shown layer is one of its entries.
		if (!layers.contains(layer)) {
			layers.clear();
		}
		// Wraps the layer in a ReferenceImageLayer that uses the tracking controller and location
		// provider, then loads it and starts rendering with the URI's parameters.
		loadLayerWithUri(new ReferenceImageLayer(layer, getTrackingController(), PlayerServices.getInstance().getLocationProvider()), uri);
		getController().setPlayer(player);
		LocalyticsTracker.trackLayerView(layer, "ar_view", null);
	}
	
	public void setScanController(final ArViewFragment scanController) {
		this.scanController = scanController;

		// Receive POI events from the scan controller
		scanController.addListener(this);
	}

	@Override
	public void onPoiAppeared(String id) {
		// A new POI drops any pending tip, restart and reset, aborts the scan and hides the tip.
		// The handler check here and in the other POI events covers events that arrive before
		// onCreate.
		trackedImages++;
		scanController.setQrCodeScanningEnabled(false);
		
		
		if (handler != null) {
			handler.removeCallbacks(showTipRunnable);
			handler.removeCallbacks(restartRunnable);
			handler.removeCallbacks(resetRunnable);
			handler.post(abortRunnable);
			handler.post(hideTipRunnable);
		}
	}

	@Override
	public void onQrCodeFound(String id, String content) {
		// A found QR code counts as tracked. The scan animation stops if a search is running.
		trackedQrCodes++;
		if (handler != null) {
			handler.removeCallbacks(showTipRunnable);
			handler.removeCallbacks(restartRunnable);
			handler.removeCallbacks(resetRunnable);
			handler.post(abortRunnable);
		}
		
		if (searching) {
			scanController.scanAnimation.setRunning(false);
		}
	}

	public boolean clickScanIfVisible() {
		// Runs the same code as a tap, but only while the scan button is showing.
		if (scanView != null && scanView.getVisibility() == View.VISIBLE) {
			scanClickListener.onClick(scanView);
		}
		return false;
	}

	@Override
	protected AudioPlayerView getAudioView() {
		return audioView;
	}

	@Override
	public void onPoiDisappeared(String id) {
		// Clamped at zero. When the last tracked item is gone, a restart is scheduled 1 s later
		// and replaces any pending one, e.g. images 1→0 with no QR codes.
		trackedImages--;
		if (trackedImages < 0) {
			trackedImages = 0;
		}
		if (handler != null && trackedImages == 0 && trackedQrCodes == 0) {
			handler.removeCallbacks(restartRunnable);
			handler.postDelayed(restartRunnable, 1000);
		}
	}

	Runnable restartRunnable = new RestartScanRunnable(this);

	@Override
	public void onQrCodeLost(String id, String content) {
		// Clamped at zero like trackedImages.
		trackedQrCodes--;
		if (trackedQrCodes < 0) {
			trackedQrCodes = 0;
		}
		if (handler == null) {
			return;
		}
		// Re-arms the reset: QR scanning turns off 4.2 s after the latest lost code, and any earlier
		// pending reset is dropped.
		handler.removeCallbacks(resetRunnable);
		handler.postDelayed(resetRunnable, 4200);
		if (trackedImages == 0 && trackedQrCodes == 0) {
			handler.removeCallbacks(restartRunnable);
			handler.postDelayed(restartRunnable, 1000);
		}
	}

	public CameraRenderManager getRenderManager() {
		return scanController.getCameraRenderManager();
	}

	public TrackingController getTrackingController() {
		return scanController.getTrackingController();
	}

	@Override
	public boolean onBackPressed() {
		// The order sets priority: each back press undoes only the first state that applies (tip,
		// search, audio, layer, QR codes). Returns false when none applies.
		return hideTip()
				|| cancelSearch()
				|| hideAudioIfVisible()
				|| closeLayer()
				|| dismissQrCodes();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread that runs onCreate; all delayed runnables post to it. The EventBus
		// registration is undone in onDestroy.
		handler = new Handler();
		EventBus.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layar_fragment_vision, container, false);

		scanView = view.findViewById(R.id.scanView);
		scanView.setOnClickListener(scanClickListener);

		tipView = (TipView) view.findViewById(R.id.nothing_found_widget);
		tipView.setOnClickListener(new NothingFoundClickListener(this));
		// The tip view shows the same color frame that the preview listener writes.
		tipView.setCameraImagePath(getColorImagePath());
		// Camera rotation is set only if the scan controller and its render manager exist when the
		// view is created.
		if (scanController != null && scanController.getCameraRenderManager() != null) {
			tipView.setCameraRotation(scanController.getCameraRenderManager().getCameraRotation());
		}

		audioView = (AudioPlayerView) view.findViewById(R.id.audio_view);
		audioView.setAnimations(createShowAnimation(), createHideAnimation());
		// Its listener hides the scan view and schedules a restart after audio ends.
		audioView.setStateListener(new AudioStateListener(this));
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	public void onEvent(ScanResumedEvent event) {
		tipSuppressed = false;
		// Restarts only with a live view and nothing tracked.
		if (getView() != null && trackedQrCodes == 0 && trackedImages == 0) {
			// Restarts 1 s later. Unlike the POI handlers, this does not remove a restart that is
			// already pending.
			handler.postDelayed(restartRunnable, 1000);
		}
	}

	public void onEvent(ScanPausedEvent event) {
		// A pause only sets the flag; pending runnables keep running.
		tipSuppressed = true;
	}

	private Runnable showTipRunnable = new ShowTipRunnable(this);
	private Runnable hideTipRunnable = new HideTipRunnable(this);
	private Runnable resetRunnable = new ResetScanRunnable(this);

	private Runnable abortRunnable = new AbortScanRunnable(this);
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels an upload that is still running. super.onPause has already stopped the layer
		// controller.
		if (searchTask != null) {
			searchTask.cancel(true);
		}
	}
}
