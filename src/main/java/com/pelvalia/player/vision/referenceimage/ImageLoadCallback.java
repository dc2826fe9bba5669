/*
 * Handles the result of loading a reference image's features. When the load succeeds, it adds the
 * features file to the owning layer's tracking controller under a prefixed image key, then points
 * that key at the layer's tracking target. When it fails, it only logs the URL.
 */
package com.pelvalia.player.vision.referenceimage;

import android.util.Log;

import com.pelvalia.data.cache.LoadCallback;

class ImageLoadCallback implements LoadCallback {

    final ReferenceImageLayer owner;
    private String imageKey;

    public ImageLoadCallback(ReferenceImageLayer owner, String imageKey) {
        this.owner = owner;
        this.imageKey = imageKey;
    }

    @Override
    public void onLoaded(String imageUrl, Object data) {
        // The cache's loaded data is taken to be the features file name as a String.
        storeFeatures(imageUrl, (String) data);
    }

    public void storeFeatures(String imageUrl, String filename) {
        owner.trackingController.addImage(filename, imageKey);
        owner.trackingController.setTarget(imageKey, owner.getTrackingTarget());
    }

    @Override
    public void onFailed(String url) {
        Log.e(ReferenceImageLayer.TAG, "Could not load image features: " + url);
    }

}
