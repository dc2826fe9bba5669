package com.pelvalia.player.rendering;

import android.content.Context;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.data.POI;
import com.pelvalia.data.config.RenderConfig;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.rendering.renderable.ContentRenderable;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.scenegraph.POINode;
import com.pelvalia.player.scenegraph.QRCodeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renderable manager (no GL drawing): builds a content renderable for each POI
 * node and QR code node at once, keeps them to destroy them, and supplies the throbber as default
 * renderable and one for the current layer.
 */
public class RenderableManager {

	private final Renderable defaultRenderable = new ThrobberRenderable();
	private Renderable currentRenderable = defaultRenderable;
	private final List<ContentRenderable> renderables = new ArrayList<ContentRenderable>();

	public RenderableManager(Context context, RenderConfig config, ARRenderer renderer) {
	}

	public Renderable getDefaultRenderable() {
		return defaultRenderable;
	}

	public Renderable getCurrentRenderable() {
		return currentRenderable;
	}

	public void setLayer(Layer20 layer) {
		currentRenderable = (layer == null) ? defaultRenderable : create("layer:" + layer.getName());
	}

	/**
	 * A POI object with a reduced version shows that, and its full version when focused; other
	 * POIs show their object, their image or else their id.
	 */
	public void requestRenderables(POINode node) {
		final POI poi = node.getPoi();
		final POI.POIObject object = poi.poiObject;
		if (object != null && object.reducedUrl != null) {
			node.setRenderable(0, create(object.reducedUrl));
			node.setRenderable(1, create(object.url));
		} else {
			node.setRenderable(0, create(object != null ? object.url : poi.imageUrl != null ? poi.imageUrl : "poi:" + poi.id));
		}
	}

	public void registerNode(QRCodeNode node) {
		node.setRenderable(0, create(node.getContent()));
	}

	/** The renderables hold nothing to rebuild. */
	public void resetRenderables() {
	}

	public void clear() {
		for (ContentRenderable renderable : renderables) {
			renderable.destroy();
		}
		renderables.clear();
	}

	private ContentRenderable create(String content) {
		ContentRenderable renderable = new ContentRenderable(content);
		renderables.add(renderable);
		return renderable;
	}
}
