/*
 * Base fragment for the augmented-reality view. It loads native libraries, creates a
 * TrackingController in onCreate, and in onCreateView wires a GLSurfaceView, a camera render
 * manager and an ARRenderer around one shared EGL context factory. Touches on the surface are
 * converted to normalized device coordinates, picked through the renderer, and passed to
 * handlePick, which subclasses override. The base version returns false, so touches are not
 * consumed. The screen is kept on only between onResume and onPause.
 */
package com.pelvalia.player.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.camera.IcsCameraRenderManager;
import com.pelvalia.camera.LegacyCameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.DeviceInfo;
import com.pelvalia.util.GLContextFactory;

public class ArBaseFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = ArBaseFragment.class.getSimpleName();

    private GLSurfaceView glSurfaceView;
    private TrackingController trackingController;
    private CameraRenderManager cameraManager;
    protected ARRenderer renderer;
    private GLContextFactory eglContextFactory;
    SceneHolder holder;
    ScanAnimation scanAnimation;

    static {
        // Runs once when the class is first loaded, so both libraries are in place before any
        // fragment instance exists.
        System.loadLibrary("iconv");
        System.loadLibrary("LayarNative");
    }

    public TrackingController getTrackingController() {
        return trackingController;
    }

    protected boolean handlePick(MotionEvent event, PickResult result) {
        return false;
    }

    public CameraRenderManager getCameraRenderManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackingController = new TrackingController();
        trackingController.configure(50, 300);
    }

    /**
     * NewApi is suppressed because Display.getSize is called only on the branch that has checked
     * for Ice Cream Sandwich or later.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // EGL context factory shared by the surface view and the camera manager
        eglContextFactory = new GLContextFactory();

        View view = inflater.inflate(R.layout.layar_fragment_ar, container, false);

        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.glSurfaceView);
        // GLSurfaceView requires the client version and context factory to be set before
        // setRenderer, which is called further down.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLContextFactory(eglContextFactory);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Initialize camera, using the ICE_CREAM_SANDWICH or higher manager unless the device needs the legacy one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !DeviceInfo.useLegacyCamera) {
            Point size = new Point();
            display.getSize(size);
            cameraManager = new IcsCameraRenderManager(getActivity().getBaseContext(), eglContextFactory,
                    size.x, size.y);
        } else {
            // The legacy branch uses the older Display width and height getters because getSize
            // may be unavailable there.
            cameraManager = new LegacyCameraRenderManager(getActivity(),
                    eglContextFactory, display.getWidth(), display.getHeight());
        }
        // The camera manager and the renderer share the same TrackingController instance.
        cameraManager.setTrackingController(trackingController);
        cameraManager.setEnabled(true);

        renderer = new ARRenderer(getActivity(), cameraManager, trackingController);
        glSurfaceView.setRenderer(renderer);
        scanAnimation = new ScanAnimation(view.findViewById(R.id.scan_line));
        // Package-visible so subclasses and same-package classes can drive the renderer and scan
        // line together.
        holder = new SceneHolder(renderer, scanAnimation);

        glSurfaceView.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the GL thread first, then the renderer, and drops the keep-screen-on flag added
        // in onResume.
        glSurfaceView.onPause();
        renderer.pause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();

        glSurfaceView.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Touch position in normalized device coordinates
        float ndcX = -1.0f + (2.0f * event.getX()) / view.getWidth();
        // Y is flipped because screen y grows downward and NDC y grows upward. On a 1080x1920
        // view, a touch at (540, 960) gives (0, 0) and a touch at (0, 0) gives (-1, 1).
        float ndcY = 1.0f - (2.0f * event.getY()) / view.getHeight();

        PickResult result = renderer.pick(ndcX, ndcY, 1f);
        // Returning false lets the touch propagate to other listeners.
        return handlePick(event, result);
    }

}
