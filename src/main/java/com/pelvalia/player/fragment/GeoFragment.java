/*
 * Shows a geo-located layer. onCreate requires a Layer20 argument and builds a GeoLayerController
 * backed by the location provider and a GeoLayerDataSource. Unless openWebPage or
 * openFilterSettings leaves a result pending, it starts that controller, using filter values from
 * the optional "uri" argument if present. The view holds a brief-info view, an audio player and a
 * status view. While resumed, the fragment listens to the controller to refresh status and
 * watermark. It registers on the EventBus to switch the brief-info view into and out of screenshot
 * mode, and a back press first closes the audio player.
 */
package com.pelvalia.player.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerListener;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.event.ScreenshotEndEvent;
import com.pelvalia.player.event.ScreenshotStartEvent;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.player.geo.controller.GeoLayerDataSource;
import com.pelvalia.player.geo.ui.StatusView;
import com.pelvalia.player.geo.ui.biw.BriefInfoView;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.BackPressListener;
import com.pelvalia.util.PlayerServices;
import com.pelvalia.util.UriUtils;
import com.pelvalia.util.UrlFormatter;

import java.util.List;
import java.util.Map;

public class GeoFragment extends BaseLayerFragment implements LayerListener, BackPressListener {

    private static final String TAG = GeoFragment.class.getSimpleName();

    private BriefInfoView briefInfoView;
    private StatusView statusView;
    private AudioPlayerView audioView;

    /**
     * Returns true only when the audio view was visible and has just been hidden, so the back
     * press counts as handled; otherwise false lets the caller continue.
     */
    private boolean closeAudioIfVisible() {
        boolean audioVisible = audioView.getVisibility() == View.VISIBLE;
        if (audioVisible)
            audioView.hide();
        return audioVisible;
    }

    /**
     * Opens the layer's web filter page when it has one with a URL, otherwise the native filter
     * settings. Both are started from the parent fragment, so the result reaches that fragment's
     * onActivityResult.
     */
    public void openLayerAction() {
        Layer20 layer = getController().getLayer();
        if (layer.hasWebFilter() && layer.getWebFilterUrl() != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            String toOpen = UrlFormatter.getInstance().format(layer.getWebFilterUrl(), layer.getName());
            intent.putExtra("UrlToOpen", toOpen);
            intent.putExtra("Title", layer.getTitle());
            getParentFragment().startActivityForResult(intent, REQUESTCODE_LAYER_INFO);
        } else {
            Intent intent = new Intent(getActivity(), FilterSettingsActivity.class);
            intent.putExtra("extra:layer", getController().getLayer());
            getParentFragment().startActivityForResult(intent, REQUESTCODE_LAYER_INFO);
        }
    }

    @Override
    protected void loadLayerInternal(LayerController layerController, Uri uri,
            boolean startRendering) {

        super.loadLayerInternal(layerController, uri, startRendering);

        // briefInfoView is assigned only in onCreateView, so a layer loaded before the view exists
        // is attached there instead.
        if (briefInfoView != null)
            briefInfoView.setLayerController((GeoLayerController) layerController);
    }

    @Override
    protected AudioPlayerView getAudioView() {
        return audioView;
    }

    @Override
    public boolean onBackPressed() {
        return closeAudioIfVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        Layer20 initialLayer = null;
        Uri initialUri = null;

        if (args != null) {
            initialLayer = args.getParcelable("layer");
            initialUri = args.getParcelable("uri");
        }

        // Throws when arguments are absent or lack a "layer" entry.
        if (initialLayer == null)
            throw new IllegalArgumentException("Layer not found in arguments");

        GeoLayerController controller = new GeoLayerController(initialLayer,
                PlayerServices.getInstance().getLocationProvider());
        controller.setDataSource(new GeoLayerDataSource(initialLayer));

        // Load layer
        loadLayerWithFlag(controller, false);

        // openFilterSettings runs only if openWebPage returns false. When either returns true, the
        // controller is not started here.
        resultPending = openWebPage() || openFilterSettings();
        if (!resultPending) {
            if (initialUri != null) {
                // For example, a uri ending in "?a=1&b=2" starts the controller with {a=1, b=2}.
                Map<String, String> filterValues = UriUtils.getQueryParameters(initialUri);
                getController().startWithParameters(filterValues);
            } else {
                getController().start();
            }
        }

        // Registered last in onCreate and unregistered in onDestroy, so events arrive for the
        // fragment's whole lifetime.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layar_fragment_geo, container, false);

        briefInfoView = (BriefInfoView) view.findViewById(R.id.biw);
        // getController is already set because onCreate loaded the controller before the view is
        // created.
        briefInfoView.setLayerController((GeoLayerController) getController());
        briefInfoView.setFragmentManager(getFragmentManager());

        audioView = (AudioPlayerView) view.findViewById(R.id.audio_view);
        audioView.setAnimations(createShowAnimation(), createHideAnimation());

        statusView = (StatusView) view.findViewById(R.id.status_view);

        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void onEvent(ScreenshotEndEvent event) {
        // Screenshot events can arrive while no view exists; briefInfoView is only touched when
        // one does.
        if (getView() != null) {
            briefInfoView.setMode(BriefInfoView.MODE_NORMAL);

        }
    }

    public void onEvent(ScreenshotStartEvent event) {
        if (getView() != null) {
            briefInfoView.setMode(BriefInfoView.MODE_SCREENSHOT);
        }
    }

    @Override
    public void onLayerProgress(Layer20 layer, int progress) {
        // The progress value is ignored; the status view is restarted with the controller's
        // current state.
        statusView.start(getController().getState());
    }

    @Override
    public void onPause() {
        super.onPause();
        statusView.stop();
        // The listener is removed here and re-added in onResume, so layer callbacks arrive only
        // while resumed.
        getController().removeListener(this);
    }

    @Override
    public void onPoisUpdated(Layer20 layer, List added, List updated, List removed) {
        // The watermark is refreshed on every POI change, whatever the lists contain.
        updateWatermark(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        statusView.start(getController().getState());
        getController().addListener(this);
    }

}
