/*
 * Starts a scan when the scan view is tapped. It unloads the current layer, drops the previous
 * results, marks the fragment as searching, hides the button and enables base and QR scanning. It
 * then gets one preview frame, after autofocus unless the device skips autofocus.
 */
package com.pelvalia.player.fragment;

import android.view.View;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.localytics.LocalyticsTracker;
import com.pelvalia.util.DeviceInfo;

import java.util.Collections;

class ScanClickListener
    implements android.view.View.OnClickListener
{

    final VisualSearchFragment owner;

    ScanClickListener(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        owner.loadLayer(null);
        owner.layers = Collections.emptyList();
        CameraRenderManager manager = owner.getRenderManager();
        // Without a render manager the layer is still unloaded, but no scan starts.
        if(manager != null)
        {
            LocalyticsTracker.trackScanStarted();
            owner.searching = true;
            owner.scanView.setVisibility(View.GONE);
            owner.scanController.setBaseEnabled(true);
            owner.scanController.setQrCodeScanningEnabled(true);
            if(DeviceInfo.skipAutoFocus)
                manager.requestPreviewFrame(owner.previewCallback);
            else
                manager.autoFocus(new AutoFocusListener(this, manager));
        }
    }
}
