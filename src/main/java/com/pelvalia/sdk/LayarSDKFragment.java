/*
 * Hosts a layer player by swapping two child fragments: a content fragment in
 * R.id.layar_content_fragment (an AR view or a POI map) and a controller fragment in
 * R.id.layar_controller_fragment (a GeoFragment for geo layers or a VisualSearchFragment for scan
 * mode and vision layers). openLayer starts a LayerLoader whose LayerLoadCallback caches the
 * result in layersByName and calls showLayer, which picks and wires the child fragments in one
 * transaction. Player events reach the SDK client through a FragmentEventHandler held on the
 * EventBus from onCreate to onDestroy. onCreateView installs the first AR content fragment, and
 * layer queries go through getLayerSession, which is null until a controller exists.
 */
package com.pelvalia.sdk;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvalia.loader.LayerLoader;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsTracker;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.AppConfig;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.PlayerCallbacks;
import com.pelvalia.player.PlayerMode;
import com.pelvalia.player.R;
import com.pelvalia.player.event.ContentEvent;
import com.pelvalia.player.fragment.ArViewFragment;
import com.pelvalia.player.fragment.BaseLayerFragment;
import com.pelvalia.player.fragment.GeoFragment;
import com.pelvalia.player.fragment.PoiMapFragment;
import com.pelvalia.player.fragment.ScreenshotFragment;
import com.pelvalia.player.fragment.VisualSearchFragment;
import com.pelvalia.player.rendering.ScreenshotCallback;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.ScreenshotListener;
import com.pelvalia.ui.BackPressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Presents a layer to the user.
 *
 * Use {@link LayarSDKClient} to present a layer and to be notified of interactions with the layer.
 * Create the fragment from your layout by adding the following {@code <fragment>} element :
 * <code>
 * <fragment
 *   class="com.pelvalia.sdk.LayarSDKFragment"
 *   android:id="@+id/layar_sdk"
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent" />
 * </code>
 * Then from your Activity code, get the fragment a access it and load a layer by calling the {@link #openLayer} method.
 */

public final class LayarSDKFragment extends Fragment implements PlayerCallbacks, ScreenshotListener, BackPressListener {

    private static final String TAG = LayarSDKFragment.class.getSimpleName();

    // options menu item ids
    private static final int MENU_MAP_VIEW = 1424;
    /**
     * These ids are added in onCreateOptionsMenu and matched by value in onOptionsItemSelected, so
     * each must stay distinct.
     */
    private static final int MENU_AR_VIEW = 1425;
    private static final int MENU_FILTERS = 1426;
    private static final int MENU_LAYER_ACTIONS = 1427;

    /**
     * Null until a layer or scan mode is opened; its type decides which menu items, filters, scan
     * calls and back handling apply.
     */
    private BaseLayerFragment controllerFragment;
    /**
     * Set to an ArViewFragment in onCreateView and swapped by switchViewMode, loadLayer and
     * openScanMode.
     */
    private Fragment contentFragment;

    /**
     * Keyed by Layer20.getName(); filled by LayerLoadCallback and read by openLayer.
     */
    Map<String, Layer20> layersByName = new HashMap<String, Layer20>();

    /**
     * The client is used to get layer interaction callbacks.
     */
    LayarSDKClient sdkClient = new LayarSDKClient();

    /**
     * The same object is passed to register in onCreate and unregister in onDestroy.
     */
    private Object eventBusListener = new FragmentEventHandler(this);

    /**
     * Returns true only when a back-stack entry named "screenshot" was popped, which lets
     * onBackPressed consume the press; popBackStackImmediate runs at once, so the result is known
     * on return. ScreenshotFragment.capturing separates a close without capture from one that
     * follows a capture.
     */
    private boolean closeScreenshot() {
        // Shows again the indicator that openScreenshotMode hid. It runs even when no screenshot
        // is open.
        if (contentFragment instanceof ArViewFragment) {
            ((ArViewFragment) contentFragment).setLocationIndicatorEnabled(true);
        }
        boolean result = false;
        if (getChildFragmentManager().popBackStackImmediate("screenshot", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            // screenshot mode left without capturing
            if (!ScreenshotFragment.capturing) LocalyticsTracker.trackScreenshotClosed(getCurrentLayerData().getName());
            result = true;
        }
        return result;
    }

    /**
     * Returns null until a controller fragment exists. Callers treat null as "no layer loaded".
     */
    private LayerController getLayerSession() {
        return (controllerFragment != null) ? this.controllerFragment.getController() : null;
    }

    /**
     * Never returns null: without a controller it gives Layer20.empty(), so trackers and calls
     * such as getName() in closeScreenshot can use the result directly.
     */
    final Layer20 getCurrentLayerData() {
        LayerController session = getLayerSession();
        return (session == null) ? Layer20.empty() : session.getLayer();
    }

    /**
     * Only FTPoi carries a reference image; any other POI type, and null, since instanceof is
     * false for null, yields null.
     */
    String getReferenceImage(POI poi) {
        return poi instanceof FTPoi ? ((FTPoi) poi).referenceImage : null;
    }

    /**
     * Detects the maps library at run time by loading GoogleMap by name; any exception while
     * loading counts as absent. It gates both the map menu item and switchViewMode.
     */
    private static boolean hasMapsLibrary() {
        try {
            Class.forName("com.google.android.gms.maps.GoogleMap");
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Null in gives null out. Type 3 is cast to GeoPOI and gets a Location built from its latitude
     * and longitude with no reference image; every other type is cast to FTPoi and gets its
     * reference image but no location.
     */
    static Poi toSdkPoi(POI poi) {
        if (poi == null) return null;
        String referenceImage = null;
        Location location = null;
        String title = poi.title;
        String description = poi.description;
        if (poi.type == 3) {
            GeoPOI geoPoi = (GeoPOI) poi;
            location = new Location("layar");
            location.setLatitude(geoPoi.latitude);
            location.setLongitude(geoPoi.longitude);
        }
        else {
            referenceImage = ((FTPoi) poi).referenceImage;
        }
        return new Poi(poi.id, title, description, referenceImage, location);
    }

    /**
     * Copies only name, title and description; null in gives null out.
     */
    static Layer toSdkLayer(Layer20 layer) {
        if (layer == null) return null;
        return new Layer(layer.getName(), layer.getTitle(), layer.getDescription());
    }

    /**
     * Called by openLayer for cached layers and by LayerLoadCallback after a load; no URI is
     * passed.
     */
    void showLayer(Layer20 layer) {
        loadLayer(layer, null);
    }

    /**
     * A vision layer reuses an existing ArViewFragment and VisualSearchFragment, replacing only
     * whichever has a different type, then hands the layer and uri to the scan fragment; a geo
     * layer always gets a new GeoFragment whose arguments carry the layer under the key "layer".
     * The uri is used only on the vision path.
     */
    void loadLayer(Layer20 layer, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("layer", layer);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (layer.isVisionLayer()) {
            if (!(this.contentFragment instanceof ArViewFragment)) {
                ArViewFragment arViewFragment = new ArViewFragment();
                arViewFragment.setPlayer(this);
                this.contentFragment = arViewFragment;
                transaction.replace(R.id.layar_content_fragment, this.contentFragment);
            }
            if (!(this.controllerFragment instanceof VisualSearchFragment)) {
                VisualSearchFragment visualSearchFragment = new VisualSearchFragment();
                // The cast holds because the block above ensures the content fragment is an
                // ArViewFragment.
                visualSearchFragment.setScanController((ArViewFragment) this.contentFragment);
                this.controllerFragment = visualSearchFragment;
                transaction.replace(R.id.layar_controller_fragment, this.controllerFragment);
            }
            ((VisualSearchFragment) this.controllerFragment).showLayer(layer, uri);
        }
        else {
            this.controllerFragment = new GeoFragment();
            this.controllerFragment.setArguments(bundle);
            transaction.replace(R.id.layar_controller_fragment, this.controllerFragment);
        }
        // Player and client are set on every path, reused fragments included, so the controller
        // reports to this fragment and to the current client.
        this.controllerFragment.setPlayer(this);
        this.controllerFragment.setSdkClient(sdkClient);
        transaction.replace(R.id.layar_controller_fragment, this.controllerFragment);
        // commit() schedules the transaction, so the child fragments attach later while the fields
        // already point at them.
        transaction.commit();
    }

    @Override
    public void createScreenshot(ScreenshotCallback callback) {
        // When the content fragment can't capture, a toast is shown and the callback still gets
        // null, so the caller receives an answer either way.
        if (!(contentFragment instanceof ScreenshotListener)) {
            Toast.makeText(getActivity(), R.string.cant_take_screenshot, Toast.LENGTH_SHORT).show();
            if (callback != null) callback.onScreenshotCaptured(null);
        } else {
            ((ScreenshotListener) contentFragment).createScreenshot(callback);
        }
    }

    @Override
    public void executeAction(Layer20 layer, POI poi, Action action) {
        Layer sdkLayer = toSdkLayer(layer);
        Poi sdkPoi = toSdkPoi(poi);
        // Converts the internal action to the public Action with its URI, label and content type.
        com.pelvalia.sdk.data.Action sdkAction = new com.pelvalia.sdk.data.Action(action.getUri(), action.getLabel(), action.getContentType());
        // The client may veto: returning false skips both execution and the onActionTriggered
        // notice.
        if (!sdkClient.shouldTriggerAction(sdkLayer, sdkPoi, sdkAction)) {
            return;
        }
        ActionExecutor executor = new ActionExecutor(this);
        // The intent handler and layer controller are set only when the controller fragment
        // implements IntentHandler; otherwise the executor runs without them.
        if (controllerFragment instanceof IntentHandler) {
            executor.setIntentHandler(controllerFragment);
            executor.setLayerController(getLayerSession());
        }
        executor.executeAction(layer, poi, action);
        // Reported only after executeAction returns; if execution throws, the client is not
        // notified.
        sdkClient.onActionTriggered(sdkLayer, sdkPoi, sdkAction);
    }

    public Layer getCurrentLayer() {
        LayerController controller = getLayerSession();
        // Unlike getCurrentLayerData, this returns null rather than an empty layer when nothing is
        // loaded.
        if (controller == null) return null;
        Layer20 layer = controller.getLayer();
        return new Layer(layer.getName(), layer.getTitle(), layer.getDescription());
    }

    public boolean isInScanMode() {
        // True after openScanMode and after loading a vision layer, since both install a
        // VisualSearchFragment.
        return (this.controllerFragment instanceof VisualSearchFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the controller fragment can handle requests it started.
        if (this.controllerFragment != null) {
            this.controllerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Handlers are tried in order and stop at the first that consumes: close an open
        // screenshot, then a controller that implements BackPressListener, then the SDK client.
        // For example, with a screenshot open only the screenshot closes, and neither the
        // controller nor the client is asked.
        return closeScreenshot() || ((this.controllerFragment instanceof BackPressListener) && ((BackPressListener) this.controllerFragment).onBackPressed()) || this.sdkClient.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so events are forwarded for the whole
        // fragment lifetime.
        EventBus.getInstance().register(eventBusListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Geo layers get a toggle that offers the other view: map while the AR view shows, AR
        // otherwise, and only when the maps library loads. Filters are offered for every geo
        // layer.
        if (controllerFragment instanceof GeoFragment) {
            if (hasMapsLibrary()) {
                if (contentFragment instanceof ArViewFragment) {
                    menu.add(Menu.NONE, MENU_MAP_VIEW, Menu.NONE, R.string.map_view);
                } else {
                    menu.add(Menu.NONE, MENU_AR_VIEW, Menu.NONE, R.string.ar_view);
                }
            }
            menu.add(Menu.NONE, MENU_FILTERS, Menu.NONE, R.string.filters);
        }
        // Layer actions depend only on the controller, so scan mode can offer them too.
        if (controllerFragment != null && controllerFragment.hasActions()) {
            menu.add(Menu.NONE, MENU_LAYER_ACTIONS, Menu.NONE, R.string.layer_actions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.layar_sdk_fragment, container, false);
        // Every new view starts with a fresh AR content fragment, replacing whatever the child
        // manager held.
        ArViewFragment arViewFragment = new ArViewFragment();
        arViewFragment.setPlayer(this);
        this.contentFragment = arViewFragment;
        getChildFragmentManager().beginTransaction().replace(R.id.layar_content_fragment, this.contentFragment).commit();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Before unregistering, a ContentEvent with null content is posted: FragmentEventHandler
        // ignores null content, while ActivityEventHandler refreshes its menu button on any
        // ContentEvent.
        EventBus.getInstance().postSticky(new ContentEvent(null));
        EventBus.getInstance().unregister(eventBusListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_MAP_VIEW:
                switchViewMode(ViewMode.MAP);
                return true;
            case MENU_AR_VIEW:
                switchViewMode(ViewMode.AR);
                return true;
            case MENU_FILTERS:
                openFilters();
                return true;
            case MENU_LAYER_ACTIONS:
                controllerFragment.showActions();
                // falls through: the item is reported as not handled
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics session that onResume opens.
        LocalyticsTracker.closeSession(getActivity().getBaseContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session mode flag is "1" when the app runs in PlayerMode.LAYAR, otherwise "0".
        String mode = (AppConfig.getInstance().getAppMode() == PlayerMode.LAYAR) ? "1" : "0";
        LocalyticsTracker.openSession(getActivity().getBaseContext(), mode, "1");
    }

    /**
     * Loads a layer.
     *
     * @param layerName
     *            The name of a Layar layer.
     */
    public void openLayer(String layerName) {
        // A cached layer is shown at once, but a load starts in either case, and LayerLoadCallback
        // shows the fresh result again on success and overwrites the cache entry. For example,
        // opening the same name twice shows the cached copy immediately on the second call, then
        // the reloaded one.
        if (layersByName.containsKey(layerName)){
            showLayer(this.layersByName.get(layerName));
        }
        new LayerLoader(layerName).load(new LayerLoadCallback(this));
    }

    /**
     * Starts scan mode, which can detect and track visual (2D) Layar objects.
     *
     * @see LayarSDKFragment#openLayer(String)
     */
    public void openScanMode() {
        // Follows the vision branch of loadLayer without a layer: existing AR and scan fragments
        // are reused and only missing ones are created, all in one transaction.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!(this.contentFragment instanceof ArViewFragment)) {
            ArViewFragment arViewFragment = new ArViewFragment();
            arViewFragment.setPlayer(this);
            this.contentFragment = arViewFragment;
            transaction.replace(R.id.layar_content_fragment, this.contentFragment);
        }
        if (!(this.controllerFragment instanceof VisualSearchFragment)) {
            VisualSearchFragment visualSearchFragment = new VisualSearchFragment();
            visualSearchFragment.setScanController((ArViewFragment) this.contentFragment);
            visualSearchFragment.setSdkClient(sdkClient);
            this.controllerFragment = visualSearchFragment;
            transaction.replace(R.id.layar_controller_fragment, this.controllerFragment);
        }
        this.controllerFragment.setPlayer(this);
        this.controllerFragment.setSdkClient(sdkClient);
        transaction.commit();
        // Sends the same null-content ContentEvent as onDestroy: FragmentEventHandler skips it,
        // and ActivityEventHandler updates its menu button.
        EventBus.getInstance().postSticky(new ContentEvent(null));
    }

    /**
     * Adds a ScreenshotFragment over the current view on the back stack under "screenshot", the
     * name closeScreenshot pops inclusively. Only an AR content view becomes the screenshot source
     * and has its location indicator hidden; with other content no source is set here.
     */
    public void openScreenshotMode() {
        ScreenshotFragment screenshotFragment = new ScreenshotFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.layar_screenshot_fragment, screenshotFragment);
        transaction.addToBackStack("screenshot");
        transaction.commit();
        if (contentFragment instanceof ArViewFragment) {
            ArViewFragment arView = (ArViewFragment) contentFragment;
            arView.setLocationIndicatorEnabled(false);
            screenshotFragment.setSource(arView);
        }
    }

    /**
     * Open the layer's filters.
     *
     * Opens the layer's filters dialog.
     */
    public void openFilters() {
        // Filters exist only on GeoFragment; any other controller, scan mode included, throws
        // IllegalStateException.
        if (!(this.controllerFragment instanceof GeoFragment)) {
            throw new IllegalStateException("Expected " + GeoFragment.class.getSimpleName() + ", got " + controllerFragment.getClass().getSimpleName());
        }
        ((GeoFragment) this.controllerFragment).openLayerAction();
    }

    /**
     * Refresh the current layer.
     * <p/>
     * Refreshing reloads the data for the current layer.
     */
    public void refreshCurrentLayer() {
        LayerController session = getLayerSession();
        // Does nothing when no layer is loaded.
        if (session != null) session.refresh();
    }

    /**
     * Sets the callback which receives calls when the user interacts with the layar sdk.
     *
     * @param client
     *            The new SDK client. Pass null to remove existing SDK client (calls will not be received anymore).
     */
    public void setSdkClient(LayarSDKClient client) {
        // The old client is detached from this fragment first. A null argument becomes a fresh
        // LayarSDKClient, so this method never leaves sdkClient null, and an existing controller
        // gets the new client at once; controllers created later get it in loadLayer and
        // openScanMode.
        if (this.sdkClient != null) sdkClient.setSdkFragment(null);
        this.sdkClient = (client == null) ? new LayarSDKClient() : client;
        this.sdkClient.setSdkFragment(this);
        if (this.controllerFragment != null) controllerFragment.setSdkClient(this.sdkClient);
    }

    public void switchViewMode(ViewMode mode) {
        // MAP needs the maps library and a geo controller, or it throws. Requesting the view
        // already shown does nothing, and otherwise each switch builds a new content fragment.
        if (mode == ViewMode.MAP && !(contentFragment instanceof PoiMapFragment)) {
            if (!hasMapsLibrary()){
                throw new RuntimeException("Map view not supported. Please make sure the Google Services library is added and a Google Map key is added to your AndroidManifest.xml");
            }
            if (!(controllerFragment instanceof GeoFragment)) {
                throw new IllegalStateException("Expected " + GeoFragment.class.getSimpleName() + ", got " + controllerFragment.getClass().getSimpleName());
            }
            Fragment mapFragment = new PoiMapFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.layar_content_fragment, mapFragment);
            this.contentFragment = mapFragment;
            transaction.commit();
        }
        // AR needs no controller check; the new ArViewFragment is wired to this fragment as its
        // player.
        if (mode == ViewMode.AR && !(contentFragment instanceof ArViewFragment)) {
            ArViewFragment arViewFragment = new ArViewFragment();
            arViewFragment.setPlayer(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.layar_content_fragment, arViewFragment);
            this.contentFragment = arViewFragment;
            transaction.commit();
        }
    }

    /**
     * Scan for visual object.
     *
     * This triggers a scan. If a Layar Vision layer is loaded, this will search for Layar Objects and start tracking them if a match is found.
     * Calling this on a Geo Layer has no effect.
     */
    public void triggerScan() {
        // Only the scan controller can scan; with a geo layer or no controller the call does
        // nothing.
        if (controllerFragment instanceof VisualSearchFragment) {
            ((VisualSearchFragment) controllerFragment).clickScanIfVisible();
        }
    }

}
