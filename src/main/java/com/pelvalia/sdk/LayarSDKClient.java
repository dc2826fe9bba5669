package com.pelvalia.sdk;

import android.view.Menu;
import android.view.MenuItem;

import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

import java.io.File;

/**
 * The LayarSDKClient can be used to listen to important events in the Layar SDK
 * flow. It is going to work very similarly to a Activity <--> Fragment
 * communication pattern.
 */
public class LayarSDKClient {

    /**
     * Every callback below is a no-op whose default lets the SDK go on: searches run, the
     * no-results message shows, actions fire, and menu items and back presses are not consumed.
     * Subclasses override only what they need. This field is the fragment this client is attached
     * to.
     */
    private LayarSDKFragment sdkFragment;

    /**
     * Set by the {@link LayarSDKFragment}.
     * Don't call this manually.
     * 
     * @param sdkFragment
     */
    void setSdkFragment(LayarSDKFragment sdkFragment) {
        // Package-private so only classes in the SDK package can attach a fragment. A later call
        // replaces the earlier fragment.
        this.sdkFragment = sdkFragment;
    }

    public LayarSDKFragment getSdkFragment() {
        // Null until setSdkFragment has been called.
        return sdkFragment;
    }

    /**
     * Called when the QR code was recognized
     * 
     * @param content
     *            The contents of the QR code.
     */
	public void onQRCodeRecognized(String content) {
        // nothing is done here.
    }

    /**
     * Called when a visual search request is about to be performed.
     * 
     * Returning <code>false</code> means the visual search is cancelled.
     * 
     * @param file
     *            The file which is uploaded
     * @return <code>true</code> if the search should be done,
     *         <code>false</code> otherwise.
     */
    public boolean shouldPerformVisualSearch(File file) {
        // nothing is done here.
        return true;
    }

    /**
     * Called when there are no results found in visual search.
     *
     * Return <code>false</code> to stop the SDK from showing the "don't recognize" message.
     *
     * @param file
     *            The file which is uploaded
     * @return <code>true</code> if the SDK should show the no results message,
     *         <code>false</code> otherwise.
     */
    public boolean shouldShowNoResultsFound(File file) {
        // Default true: the "don't recognize" message is shown. Override and return false to
        // suppress it.
        return true;
    }

    /**
     * Called when the visual search is done.
     * 
     * @param layerId
     *            The ID of the layer from which the search result originates
     * @param layerName
     *            The name of the layer from which the search result originates
     * @param results
     *            The results of the search.
     */
	public void onVisualSearchResult(int layerId, String layerName, VisualSearchResult[] results) {
        // nothing is done here.
    }

    /**
     * Called when the layer is launched.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param trigger
     *            The trigger for the event.
     */
	public void onLayerLaunched(Layer layer, String trigger) {
        // nothing is done here.
    }

    /**
     * Called when an augmented reality object appears on the screen.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     */
	public void onAugmentShown(Layer layer, Poi poi) {
        // nothing is done here.
    }

    /**
     * Called when an augmented reality object on the screen is focused.
     *
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     */
    public void onAugmentFocused(Layer layer, Poi poi) {
        // nothing is done here.
    }

    /**
     * Called when an augmented reality object on the screen is clicked.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     */
    public void onAugmentClicked(Layer layer, Poi poi) {
        // nothing is done here.
    }

    /**
     * Called when a video playback is started in the layer
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     */
    public void onVideoPlaybackStarted(Layer layer, Poi poi) {
        // nothing is done here.
    }

    /**
     * Called when a Reference Image is tracked in the camera.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param referenceImage
     *            The key of the tracked reference image.
     */
	public void onReferenceImageTracked(Layer layer, String referenceImage) {
        // nothing is done here.
    }

    /**
     * Called before the SDK calls the action associated with an augmented
     * reality object.
     * The SDK won't call the action when it returns <code>false</code>.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     */
    public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
        // nothing is done here.
        return true;
    }

    /**
     * Called by the SDK if an action is triggered, this action needs to
     * be handled by the client.
     * 
     * @param layer
     *            The {@link Layer} for which the event occurred.
     * @param poi
     *            The {@link Poi} for which the event occurred.
     * @param action
     *            The {@link Action} which the client needs to handle.
     */
    public void onActionTriggered(Layer layer, Poi poi, Action action) {
        // nothing is done here.
    }

    /**
     * Called just before creating/recreating the options{@link Menu}. It provides the ability to customise the {@link Menu}.
     * @param menu
     */
	public void onCreateOptionsMenu(Menu menu) {
        // nothing is done here.
    }

    /**
     * Called when an Option Item is selected in the Menu.
     * 
     * @param menuItem
     *            The {@link MenuItem} which was selected.
     */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        // nothing is done here.
        return false;
    }

    /**
     * Called when a backpress has been initialised. This allows the client choose to intercept the backpress.
     * @return boolean reflecting whether the back press was intercepted.
     */
	public boolean onBackPressed() {
        // Default false: the back press is not intercepted.
        return false;
    }
}
