/*
 * Singleton that launches the zxing CaptureActivity and relays scan results to one
 * ActionCodeListener. getInstance stores the credentials and listener. start() builds the capture
 * intent, remembers it and captures the application context. The capture side then calls
 * notifyScanCompleted, which turns the result into an ActionCode, vibrates, shows a toast and
 * reports to the listener. doneResolving later reports resolved titles and URLs. For a scanner
 * that stays open, setCloseOnScan(false) checks the manifest and restart() relaunches the saved
 * intent.
 */
package com.dorromex.android.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.dorromex.android.utils.ResolverCallback;

import java.io.InputStream;
import java.lang.reflect.Field;

public class DorromexScanner {

    private Intent captureIntent = null;

    /**
     * Only the five-argument getInstance creates it; until then the static helpers see null.
     */
    private static DorromexScanner instance = null;
    private ActionCodeListener scanListener;
    private static Context applicationContext = null;

    /**
     * Overwritten on every getInstance call, even when the instance already exists.
     */
    public static String Digimarc_Username = null;
    public static String Digimarc_Password = null;
    public static String Microsoft_API_Key = null;

    /**
     * Returns null if the five-argument overload has never run; callers such as doneResolving do
     * not check for it.
     */
    protected static DorromexScanner getInstance() {
        return instance;
    }

    public static DorromexScanner getInstance(ActionCodeListener listener, String digimarcUsername, String digimarcPassword, String microsoftKey, Context applicationContext) {
        Digimarc_Password = digimarcPassword;
        Digimarc_Username = digimarcUsername;
        Microsoft_API_Key = microsoftKey;

        if (instance == null)
            instance = new DorromexScanner();
        // The listener is swapped only when it is a different object, so the latest caller's
        // listener always wins.
        if (listener != instance.getListener())
            instance.setListener(listener);
        return instance;
    }

    /**
     * True by default, meaning the capture screen closes after each scan.
     */
    public static boolean Close_On_Scan = true;

    /**
     * Runs only when the value actually changes. Turning it off requires CaptureActivity to be
     * declared with singleInstance, otherwise IllegalArgumentException is thrown and the flag
     * stays unchanged. If the package info cannot be read, or the activity is not listed, the
     * check passes silently.
     */
    public static void setCloseOnScan(Context c, boolean close) {
        if (close != Close_On_Scan) {
            // check the AndroidManifest.xml for the proper launchMode (singleInstance for reusable)
            if (!close) {
                // make sure CaptureActivity.launchMode is set to singleInstance
                PackageInfo packageInfo = null;
                try {
                    packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null)
                    for (ActivityInfo activity : packageInfo.activities) {
                        if (activity.name.equals(CaptureActivity.class.getName())) {
                            if (activity.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                                throw new IllegalArgumentException("For a reusable scanner (closeOnScan=false), CaptureActivity must have a launchMode of singleInstance.");
                            } else
                                break;
                        }
                    }
            }
            Close_On_Scan = close;
        }
    }

    /**
     * Requires Close_On_Scan to be false and start() to have saved an intent; it relaunches that
     * same intent with its original extras and flags.
     */
    public void restart(Context c) {
        if (Close_On_Scan)
            throw new IllegalArgumentException("DorromexScanner.restart() should only be called when the scanner is configured to stay open after scans [see setCloseOnScan()]");
        if (captureIntent == null)
            throw new NullPointerException("NULL intent. Verify that DorromexScanner.start() has been called before DorromexScanner.restart()");
        c.startActivity(captureIntent);
    }

    /**
     * A non-null err always produces an error code; otherwise a normal code is built from type, id
     * and title. The listener first gets codeRecognized (inside vibrateAndToast) and then
     * scanComplete. With no instance or listener, only a generic toast is shown, and only if
     * start() has captured a context.
     */
    public static void notifyScanCompleted(String type, String title, String id, String err, ResolverCallback resolvedCallback) {
        if (instance != null && instance.getListener() != null) {
            ActionCode ac;
            if (err != null) {
                ac = ActionCode.Builder.getErrorActionCode(type, err);
            } else
                ac = ActionCode.Builder.create(type, id, title, resolvedCallback);
            getInstance().vibrateAndToast(type);
            getInstance().getListener().scanComplete(ac);
        } else if (applicationContext != null)
            Toast.makeText(applicationContext, "Sorry, there has been an error. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Interface to be implemented by client that will allow us to notify of a
     * recognized code
     *
     */
    public interface ActionCodeListener {
        /**
         * Called when a code has been recognized, before the scan is reported.
         */
        public void codeRecognized();

        /**
         * Called when a scan has completed.
         *
         * @param code
         *            - the scanned code, or an error code
         */
        public void scanComplete(ActionCode code);

        /**
         * Called when a detected code has been fully resolved.
         *
         * @param code
         *            - detected code this result is associated with
         * @param result
         *            - human readable name
         * @param action
         *            - destinationURL
         */
        public void scanResolved(ActionCode code, String result, String action);
    }

    /**
     * Depends on applicationContext set by start() and on a registered listener.
     */
    public void vibrateAndToast(String type) {
        getListener().codeRecognized();

        // Only the type "Digimarc" gets its own image; every other type shows the zxing image.
        String img = "images/zxing.png";
        if (type.equals("Digimarc"))
            img = "images/digimarc.png";

        Vibrator v = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 200 milliseconds
        v.vibrate(200);
        // try-with-resources closes the asset stream. Any failure in loading or showing the toast
        // is only printed, after the vibration has already happened.
        try (InputStream in = applicationContext.getAssets().open(img)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            ImageView imgView = new ImageView(applicationContext);
            imgView.setImageBitmap(bm);
            Toast toastView = new Toast(applicationContext);
            toastView.setView(imgView);
            toastView.setDuration(Toast.LENGTH_LONG);
            toastView.show();

        } catch (Exception e) {
            System.out.println("Exception vibrating and showing Toast! " + e);
        }
    }

    public DorromexScanner() {
    }

    public void start(Context c) {
        start(c, true, true, true);
    }

    public void start(Context c, boolean barcodes, boolean qr, boolean digimarc) {
        // Each call replaces the saved intent, so restart() reuses the symbology choices of the
        // most recent start().
        captureIntent = new Intent(c, CaptureActivity.class);
        captureIntent.putExtra("ScanBarcodes", barcodes);
        captureIntent.putExtra("ScanQR", qr);
        captureIntent.putExtra("ScanDigimarc", digimarc);
        captureIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        c.startActivity(captureIntent);
        // Set after the launch; notifyScanCompleted and vibrateAndToast rely on it.
        applicationContext = c.getApplicationContext();
    }

    private void setListener(ActionCodeListener listener) {
        scanListener = listener;
    }

    private ActionCodeListener getListener() {
        return scanListener;
    }

    public static ActionCodeListener getCurrentListener() {
        return instance != null ? instance.getListener() : null;
    }

    /**
     * Null means the camera has not been checked yet; the first answer is cached for the life of
     * the process.
     */
    private static Boolean hasRearCamera = null;


    /**
     * If the camera feature is reported, getNumberOfCameras is called through reflection. A count
     * of 0 gives false. With exactly one camera, its facing must be 0, the back-facing value; two
     * or more cameras stay true. Any reflection failure keeps the feature flag's answer.
     */
    public static boolean checkForProperCamera(Context ctx) {
        if (hasRearCamera == null) {
            hasRearCamera = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            // sanity check for devices that report having a camera when they don't
            if (hasRearCamera) {
                try {
                    // check the number of cameras via reflection
                    int cameraCount = ((Integer)Camera.class.getDeclaredMethod("getNumberOfCameras").invoke(null, (Object[])null)).intValue();
                    if (cameraCount < 1)
                        hasRearCamera = false;
                    // with a single camera, additionally check that it is back facing
                    else if (cameraCount == 1) {
                        Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
                        Object cameraInfo = cameraInfoClass.newInstance();
                        Camera.class.getMethod("getCameraInfo", int.class, cameraInfoClass).invoke(null, 0, cameraInfo);
                        Field facing = cameraInfo.getClass().getField("facing");
                        hasRearCamera = facing.getInt(cameraInfo) == 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hasRearCamera;
    }

    /**
     * Builds a new code from type and id alone, so it carries no title or callback.
     */
    public static void doneResolving(String type, String id, String title, String data) {
        doneResolving(ActionCode.Builder.create(type, id), title, data);
    }

    public static void doneResolving(ActionCode ac, String title, String data) {
        // Assumes both the singleton and its listener exist; neither is null-checked here.
        getInstance().getListener().scanResolved(ac, title, data);
    }
}
