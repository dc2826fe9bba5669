/*
 * Base fragment that hosts one LayerController at a time and handles the screens opened from it.
 * Every loadLayer variant goes through loadLayerInternal, which stops the previous controller and
 * posts a ContentEvent. It then gives the new controller the player and this host, and either
 * starts it, with the URI's query parameters when a URI is given, or keeps the URI for the filter
 * screen. onPause and onResume stop the controller and restart it only if it was running. The web,
 * filter and layer-info screens are started from the parent fragment, and onActivityResult handles
 * their results by request code. Subclasses supply the audio view, which plays incoming intents
 * and is released in onStop.
 */
package com.pelvalia.player.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerHostListener;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.dialog.ActionListDialog;
import com.pelvalia.dialog.ActionsDialog;
import com.pelvalia.player.AppConfig;
import com.pelvalia.player.ArPlayer;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.event.ContentEvent;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.util.UriUtils;
import com.pelvalia.util.UrlFormatter;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseLayerFragment extends Fragment implements LayerHostListener, IntentHandler {

	private static final String logTag = BaseLayerFragment.class.getSimpleName();

	protected ArPlayer player;
	protected LayarSDKClient sdkClient;
	private LayerController controller;
	/**
	 * Cleared by onActivityResult for each handled result and for returned actions; no method in
	 * this class sets it to true.
	 */
	protected boolean resultPending;
	private Dialog dialog = null;
	/**
	 * Set in onPause from controller.isRunning(), so onResume restarts only a layer that was
	 * playing when the fragment paused.
	 */
	private boolean wasPlaying = false;
	/**
	 * URI from a load that did not start rendering. openFilterSettings applies it at most once,
	 * and each new load clears it.
	 */
	private Uri pendingUri;
	
	/**
	 * The request codes tell the child screens apart in onActivityResult; only the layer-info code
	 * is visible to subclasses.
	 */
	protected static final int REQUESTCODE_LAYER_INFO = 101;
	private static final int REQUESTCODE_FILTERS = 102;
	private static final int REQUESTCODE_WEB = 103;

	/**
	 * May return null; every caller in this class checks for null before using it.
	 */
	abstract protected AudioPlayerView getAudioView();

	/**
	 * Slides the view up from one view-height below its place to its place in 150 ms.
	 * setFillBefore keeps the start offset applied before the animation begins.
	 */
	protected Animation createShowAnimation() {
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setFillBefore(true);
		animation.setDuration(150L);
		return animation;
	}

	/**
	 * Mirror of the show animation: moves the view from its place down by its own height in 150
	 * ms.
	 */
	protected Animation createHideAnimation() {
		Animation animation;
		animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
		animation.setDuration(150L);
		return animation;
	}

	public LayerController getController() {
		return controller;
	}

	/**
	 * Opens the layer's web page, unless the layer is still loading; true when a page opened.
	 */
	protected boolean openWebPage() {
		// Returns false while the layer is loading and also when the layer has no web URL.
		if (!getController().isLoading()) {
			Layer20 layer = getController().getLayer();
			String url = layer.getWebUrl();

			if (url != null) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// The URL is formatted together with the layer name before it goes into the
				// "UrlToOpen" extra.
				intent.putExtra("UrlToOpen", UrlFormatter.getInstance().format(url, layer.getName()));
				intent.putExtra("Title", layer.getWebTitle());
				getParentFragment().startActivityForResult(intent, REQUESTCODE_WEB);
				return true;
			}
		}
		return false;
	}

	protected boolean openFilterSettings() {

		// Only a layer that declares filters opens the screen. Otherwise false is returned and
		// pendingUri is kept.
		if (getController().getLayer().hasFilters()) {

			Intent intent = new Intent(getActivity(), FilterSettingsActivity.class);
			// A URI kept by loadLayerInternal when rendering was deferred is applied to the
			// request parameters once, so the filter screen shows those values.
			if (pendingUri != null) {
				controller.getLayer().getRequestParams().applyUri(pendingUri);
				pendingUri = null;
			}
			// Passed under "extra:layer"; handleLayerIntent reads the same key from the returned
			// intent.
			intent.putExtra("extra:layer", getController().getLayer());
			getParentFragment().startActivityForResult(intent, REQUESTCODE_FILTERS);

			return true;

		}
		return false;
	}

	/**
	 * True only when a controller exists and its layer has at least one action; a null or empty
	 * list gives false.
	 */
	public boolean hasActions() {
		final LayerController controller = getController();
		
		if (controller != null) {
			ArrayList<Action> actions = controller.getLayer().getActions();
			if (actions != null && actions.size() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public void showActions() {
		final LayerController controller = getController();
		
		if (controller != null) {	
			Layer20 layer = controller.getLayer();
			ArrayList<Action> actions = layer.getActions();
			
			// A null or empty list shows nothing, matching hasActions.
			if (actions == null || actions.size() == 0) {
				return;
			}
			
			Action[] array = actions.toArray(new Action[actions.size()]);
			// The dialog gets the actions as an array, with no POI.
			new ActionsDialog(layer, null, array, player).show(getFragmentManager());
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Filters and layer info both return an updated layer, which is applied and refreshed. A
		// closed web page may carry a data URI that restarts the layer.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			/**
			 * Layer info or filter settings returned an
			 * updated layer
			 */
			case REQUESTCODE_FILTERS:
			case REQUESTCODE_LAYER_INFO:
				resultPending = false;
				handleLayerIntent(intent);
				break;

			/**
			 * Web page closed
			 */
			case REQUESTCODE_WEB:
				resultPending = false;
				handleDataIntent(intent);
				break;

			default:
				break;
			}
		}

		if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled filter or web screen clears resultPending; a cancelled layer-info screen
			// leaves it as it is.
			switch (requestCode) {
			case REQUESTCODE_FILTERS:
				resultPending = false;
				break;
			case REQUESTCODE_WEB:
				resultPending = false;
				break;
			default:
				break;
			}
		}

		/**
		 * An action was returned, execute it
		 */
		if (resultCode == WebActivity.RESULT_ACTION) {
			// This check ignores the request code, so any child that returns RESULT_ACTION has its
			// action rebuilt from the intent and run by the player with no layer or POI.
			resultPending = false;
			Action action = ActionUtils.fromIntent(intent);
			player.executeAction(null, null, action);
		}

	}

	/**
	 * Restarts the layer when the returned intent carries data.
	 * @param intent
	 */
	private void handleDataIntent(Intent intent) {
		if (hasData(intent)) {
			getController().start();
		}
	}

	
	private boolean hasData(Intent intent)  {
		return (intent.getData() != null);
	}
	
	@Override
	public void onActionsSelected(ActionList actions) {
		LayerController controller = getController();
		// Ignored without a controller. Otherwise the selected actions open a list dialog for the
		// layer, with no POI.
		if (controller != null) {
			showPoiDialog(controller.getLayer(), null, actions);
		}
	}

	@Override
	public void onPause() {
		if (controller != null) {
			// The running state is saved before stopping so that onResume can tell whether to
			// restart.
			wasPlaying = controller.isRunning();
			controller.stop();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (controller != null) {
			if (wasPlaying) controller.start();
		}
	}
	
	@Override
	public void onStop() {
		// Audio is released on stop, not on pause.
		if (getAudioView() != null) getAudioView().release();
		super.onStop();
	}
	
	private void handleLayerIntent(Intent intent) {
		Layer20 layer = intent.getParcelableExtra("extra:layer");
		// A result without the layer extra leaves the current request parameters unchanged.
		if (layer != null) {
			// Copies the filters, radius and search text from the returned layer into the current
			// layer's request parameters, sets incremental to false, and then refreshes the layer.
			getController().getLayer().getRequestParams().setFilters(layer.getFilters()).setRadius(layer.radius).setSearchText(layer.searchText).setIncremental(false);
			getController().refresh();
		}
	}
	
	/**
	 * Opens a dialog with the given actions for the layer and POI
	 * @param layer
	 * @param poi
	 * @param actions
	 */
	private void showPoiDialog(Layer20 layer, POI poi, ActionList actions) {
		new ActionListDialog(layer, poi, actions, player).show(getFragmentManager());
	}
	
	@Override
	public void handleIntent(Intent intent) {
		if (getAudioView() != null) {
			// Reset before play, so a new intent replaces any audio that is playing. Does nothing
			// without an audio view.
			getAudioView().reset();
			getAudioView().play(intent, getActivity());
		}
	}

	protected void loadLayer(LayerController layerController) {
		// Loads with no URI and starts rendering at once.
		loadLayerWithFlag(layerController, true);
	}
	
	protected void loadLayerWithUri(LayerController layerController, Uri uri) {
		loadLayerInternal(layerController, uri ,true);
	}	
	
	protected void loadLayerInternal(LayerController layerController, Uri uri, boolean startRendering) {
		// The old controller is stopped before it is replaced. Clearing pendingUri keeps a URI
		// from an earlier deferred load away from the new layer's filters.
		if (controller != null) controller.stop();
		controller = layerController;
		pendingUri = null;
		
		// Posted on every load, including a null controller, so subscribers also learn that the
		// content was cleared.
		EventBus.getInstance().postSticky(new ContentEvent(layerController));

		if (controller != null) {
			controller.setPlayer(player);
			controller.setHostListener(this);

			if (startRendering) {
				if (uri != null) {
					// The query becomes a map, e.g. "?radius=500&q=x" gives radius→"500" and
					// q→"x", and the controller starts with it.
					Map<String, String> params = UriUtils.getQueryParameters(uri);
					controller.startWithParameters(params);
				} else {
					controller.start();
				}
			} else {
				// Rendering is deferred, so the URI waits here until openFilterSettings applies
				// it.
				pendingUri = uri;
			}
		}
		
		// Each load hides the audio view.
		if (getAudioView() != null) getAudioView().hide();
	}
	
	protected void loadLayerWithFlag(LayerController layerController, boolean startRendering) {
		loadLayerInternal(layerController, null, startRendering);
	}
	

	public void setPlayer(ArPlayer player) {
		this.player = player;
		// Passes the player to the current controller as well; later controllers get it in
		// loadLayerInternal.
		if (controller != null) controller.setPlayer(player);
	}

	public void setSdkClient(LayarSDKClient sdkClient) {
		this.sdkClient = sdkClient;
	}

	protected void updateWatermark(boolean high) {
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			View parent = fragment.getView();
			if (parent != null) {
				View watermarkView = parent.findViewById(R.id.layar_watermark);
				// Once the parent fragment has a view, its layout must contain the watermark view,
				// or this throws. With no parent or no parent view, nothing happens.
				if (watermarkView == null) {
					throw new IllegalStateException("Watermark view not available");
				}
				watermarkView.setOnClickListener(watermarkClickListener);
				// Shown only when high is true and the config enables watermarks; otherwise
				// INVISIBLE, which keeps its layout space.
				if (high && AppConfig.getInstance().isWatermarkEnabled()) {
					watermarkView.setVisibility(View.VISIBLE);
				} else {
					watermarkView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Created with the fragment and attached to the watermark view on each updateWatermark call.
	 */
	public View.OnClickListener watermarkClickListener = new WatermarkClickListener(this);
}
