/*
 * Turns a camera preview frame into a visual search request while a scan is active. The frame is
 * saved as a color JPEG, and the SDK client uses that file to decide whether to search. QR code
 * pixels are then removed, and a grayscale JPEG is uploaded on the UI thread through
 * ImageUploadRunnable. If the SDK declines, or the QR value is too high, searching ends and base
 * scanning is turned off.
 */
package com.pelvalia.player.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvalia.util.ImageConversionUtil;
import com.pelvalia.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PreviewFrameListener
    implements android.hardware.Camera.PreviewCallback
{

    final VisualSearchFragment owner;

    PreviewFrameListener(VisualSearchFragment fragment)
    {
        owner = fragment;
    }

    public void onPreviewFrame(byte data[], Camera camera)
    {
        if(owner.searchTask != null && owner.searchTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            // the result of this check is not used
        }
        // Frames are processed only while the fragment is searching; the others are ignored.
        if(owner.searching)
        {
            Camera.Size size = camera.getParameters().getPreviewSize();
            String colorPath = owner.getColorImagePath();
            try
            {
                Bitmap bitmap = ImageConversionUtil.toBitmap(data, size.width, size.height);
                OutputStream out = new FileOutputStream(colorPath);
                // Quality 60. A failed write is only logged, and the decision below still reads
                // the file at colorPath.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();
            }
            catch(IOException e)
            {
                Log.e(VisualSearchFragment.logTag, "Failed to write color image", e);
            }
            if(owner.sdkClient.shouldPerformVisualSearch(new File(colorPath)))
            {
                float qrPercentage = ImageUtil.removeQRCode(data, size.width, size.height);
                Log.d(VisualSearchFragment.logTag, "QR code percentage = " + qrPercentage);
                // The value from removeQRCode is compared with 0.1: at 0.05 the frame is uploaded,
                // and at 0.3 the search stops.
                if(qrPercentage < 0.1F)
                {
                    String grayPath = owner.getGrayImagePath();
                    // Written as a grayscale JPEG at quality 80 to the file that is uploaded.
                    ImageUtil.scaleAndWriteGrayscaleJPEG(data, size.width, size.height, 480, grayPath, 80);
                    // The upload task is created and stored in searchTask on the UI thread.
                    owner.getActivity().runOnUiThread(new ImageUploadRunnable(this, grayPath));
                } else
                {
                    owner.searching = false;
                    owner.scanController.setBaseEnabled(false);
                }
            } else
            {
                owner.searching = false;
                owner.scanController.setBaseEnabled(false);
            }
            // The preview is marked running again after every handled frame, whatever the outcome.
            owner.getRenderManager().setPreviewRunning(true);
        }
    }
}
