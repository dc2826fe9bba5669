package com.pelvalia.player.fragment;

import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.rendering.PickListener;
import com.pelvalia.player.rendering.RenderCallbacks;
import com.pelvalia.player.rendering.ScreenshotCallback;
import com.pelvalia.player.scenegraph.JNINode;

/**
 * The scene an AR fragment draws: a scene graph with a background node (layer content) and a
 * foreground node (overlays), the renderer that draws it, and the scan animation that shows while
 * the base is enabled.
 */
class SceneHolder
{
    private final ARRenderer renderer;
    private final ScanAnimation scanAnimation;
    private final SceneGraph sceneGraph = new SceneGraph();
    private final JNINode backgroundNode = new JNINode();
    private final JNINode foregroundNode = new JNINode();

    SceneHolder(ARRenderer renderer, ScanAnimation scanAnimation)
    {
        this.renderer = renderer;
        this.scanAnimation = scanAnimation;
        backgroundNode.setLabel("background");
        foregroundNode.setLabel("foreground");
        sceneGraph.addNode(null, backgroundNode);
        sceneGraph.addNode(null, foregroundNode);
    }

    SceneGraph getSceneGraph()
    {
        return sceneGraph;
    }

    ARRenderer getRenderer()
    {
        return renderer;
    }

    Node getBackgroundNode()
    {
        return backgroundNode;
    }

    Node getForegroundNode()
    {
        return foregroundNode;
    }

    void setRenderCallbacks(RenderCallbacks callbacks)
    {
        renderer.setRenderCallbacks(callbacks);
    }

    void setPickListener(PickListener listener)
    {
        renderer.setPickListener(listener);
    }

    void setClipPlanes(float near, float far)
    {
        renderer.setClipPlanes(near, far);
    }

    void createScreenshot(ScreenshotCallback callback)
    {
        renderer.createScreenshot(callback);
    }

    /**
     * The base is on while a scan is running; the scan animation runs with it.
     */
    void setEnabled(boolean enabled)
    {
        scanAnimation.setRunning(enabled);
    }
}
