/*
 * Camera autofocus callback for a scan tap. Whether focusing worked or not, it requests one
 * preview frame for the fragment's preview callback, so the scan always continues; a failed focus
 * is only logged.
 */
package com.pelvalia.player.fragment;

import android.hardware.Camera;
import android.util.Log;

import com.pelvalia.camera.CameraRenderManager;

class AutoFocusListener
    implements android.hardware.Camera.AutoFocusCallback
{

    final ScanClickListener outer;
    final CameraRenderManager manager;

    AutoFocusListener(ScanClickListener listener, CameraRenderManager renderManager)
    {
        outer = listener;
        manager = renderManager;
    }

    public void onAutoFocus(boolean success, Camera camera)
    {
        manager.requestPreviewFrame(outer.owner.previewCallback);
        if(!success)
            Log.d(VisualSearchFragment.logTag, "Autofocus failed. Results might be bad!");
    }
}
