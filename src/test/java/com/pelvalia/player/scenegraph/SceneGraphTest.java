/*
 * Drives the scene graph's node types directly, with the native library loaded and a fresh
 * SceneGraph before each test. Structure is checked through the graph's indented toString dump.
 * The POI tests follow one node through sighting, update, focus, click and removal, checking which
 * renderable it shows and which of the POI's animations run. The other tests check LayerNode's
 * index of image POIs by tracked target id, and how a geo POI is placed in metres from an
 * observer.
 */
package com.pelvalia.player.scenegraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.core.animation.GlTransformer;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.Transform;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.util.SensorController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {
	// AnimationSet events
	private static final int CREATE = 0, UPDATE = 1, DELETE = 2, FOCUS = 3, CLICK = 4;
	/**
	 * Each animation lasts 60000 ms, so one that starts keeps running for the rest of the test,
	 * and isRunning shows which events fired.
	 */
	private static final String ANIMATIONS = "{onCreate:[{type:scale,from:2,length:60000}], onUpdate:[{type:translate,length:60000}],"
			+ " onFocus:[{type:rotate,to:90,length:60000}], onClick:[{type:scale,to:2,length:60000}], onDelete:[{type:scale,to:0,length:60000}]}";

	private SceneGraph graph;
	/**
	 * The renderables it hands out print their image URL from toString, which is what the asserts
	 * compare.
	 */
	private final RenderableManager renderables = new RenderableManager(null, null, null);

	@Before
	public void loadEngine() {
		System.loadLibrary("LayarNative");
		graph = new SceneGraph();
	}

	private static FTPoi poi(String id, String image, String reducedUrl) throws Exception {
		FTPoi poi = new FTPoi();
		poi.id = id;
		poi.referenceImage = image;
		poi.poiObject = new POI.POIObject();
		poi.poiObject.url = "full.png";
		poi.poiObject.reducedUrl = reducedUrl;
		poi.animations = AnimationSet.parse(new JSONObject(ANIMATIONS));
		return poi;
	}

	private static GeoPOI geo(String id, float latitude, float longitude) {
		GeoPOI poi = new GeoPOI();
		poi.id = id;
		poi.latitude = latitude;
		poi.longitude = longitude;
		return poi;
	}

	private static boolean running(POI poi, int event) {
		// Only the first animation of the event is checked; every event in ANIMATIONS has exactly
		// one.
		return poi.animations.getAnimations(event).get(0).isRunning();
	}

	@Test
	public void poiNodeLivesInSceneGraphAndDrivesItsAnimations() throws Exception {
		LayerNode layer = new LayerNode("demo", null);
		graph.addNode(null, layer);
		RefImageNode image = new RefImageNode("demo_cover");
		graph.addNode(layer, image);
		FTPoi poi = poi("7", "cover", "small.png");
		POINode node = new POINode(poi, renderables);
		layer.addPoi(poi.id, node);
		graph.addNode(image, node);
		// The POI node sits under the ref image node, which shows as disabled.
		assertEquals("root\n  layer:demo\n    refimage:demo_cover (disabled)\n      poi:7\n", graph.toString());
		assertTrue(node.isLoadingRenderable());
		assertFalse(running(poi, CREATE));

		// first sighting: the content is requested and the POI created
		node.visibilityChanged(true);
		assertEquals("small.png", node.getRenderable().toString());
		assertTrue(running(poi, CREATE));

		FTPoi moved = poi("7", "cover", "smaller.png");
		moved.transform = new Transform();
		moved.transform.translation = new float[] { 1, 2, 3 };
		// An update with the same id returns true, swaps in the new POI object with its reduced
		// image, and starts that POI's create animation.
		assertTrue(node.update(moved, false));
		assertSame(moved, node.getPoi());
		assertEquals("smaller.png", node.getRenderable().toString());
		assertTrue(running(moved, CREATE));
		// the update animation is bound to the move: it starts at the old position
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		moved.animations.getAnimations(UPDATE).get(0).apply(new GlTransformer(m));
		// With the move to (1,2,3), the identity matrix gets (-1,-2,-3) in its translation entries
		// 12 to 14.
		assertArrayEquals(new float[] { -1, -2, -3 }, Arrays.copyOfRange(m, 12, 15), 0.01f);
		// A POI with a different id is refused with false.
		assertFalse(node.update(poi("8", "cover", "small.png"), false));

		node.focus();
		// Focus swaps to the full-size url, and unfocus goes back to the reduced one and stops the
		// focus animation.
		assertEquals("full.png", node.getRenderable().toString());
		assertTrue(running(moved, FOCUS));
		node.unfocus();
		assertEquals("smaller.png", node.getRenderable().toString());
		assertFalse(running(moved, FOCUS));
		node.click();
		assertTrue(running(moved, CLICK));

		// Kept so the old renderable itself can be checked for being destroyed once the node is
		// gone.
		Renderable shown = node.getRenderable();
		layer.removePoi(poi.id);
		graph.removeNode(node);
		node.destroy();
		assertTrue(running(moved, DELETE));
		assertEquals("smaller.png (destroyed)", shown.toString());
		assertEquals("root\n  layer:demo\n    refimage:demo_cover (disabled)\n", graph.toString());
	}

	@Test
	public void poiNodeShowsTheNewImageOfAnUpdatedPoi() throws Exception {
		GeoPOI poi = geo("5", 52f, 4f);
		poi.imageUrl = "cafe.png";
		POINode node = new POINode(poi, renderables);
		// A geo POI's image comes from imageUrl, requested here directly instead of through a
		// visibility change.
		node.requestRenderable();
		GeoPOI updated = geo("5", 52f, 4f);
		updated.imageUrl = "cafe-2.png";
		assertTrue(node.update(updated, false));
		assertEquals("cafe-2.png", node.getRenderable().toString());
	}

	@Test
	public void layerIndexesImagePoisByTrackedTargetId() throws Exception {
		LayerNode layer = new LayerNode("demo", null);
		POINode a = new POINode(poi("1", "cover", null), renderables);
		POINode b = new POINode(poi("2", "cover", null), renderables);
		POINode c = new POINode(poi("3", "back", null), renderables);
		for (POINode node : new POINode[] { a, b, c, new POINode(geo("4", 52f, 4f), renderables) }) {
			layer.addPoi(node.getPoi().id, node);
		}
		// The index key is the layer name plus the POI's referenceImage: "cover" in layer "demo"
		// becomes demo_cover. The bare image name finds nothing, and the geo POI appears only in
		// getPois.
		assertEquals(new HashSet<POINode>(Arrays.asList(a, b)), layer.getPoisById("demo_cover"));
		assertEquals(Collections.singleton(c), layer.getPoisById("demo_back"));
		assertNull(layer.getPoisById("cover"));
		assertEquals(4, layer.getPois().size());

		// Removing a POI takes it out of its image's set but keeps the set for the others.
		layer.removePoi("1");
		assertEquals(Collections.singleton(b), layer.getPoisById("demo_cover"));
	}

	@Test
	public void poiLocationNodePlacesGeoPoiRelativeToObserver() {
		LayerNode layer = new LayerNode("demo", SensorController.getInstance(RuntimeEnvironment.getApplication()));
		graph.addNode(null, layer);
		// A LayerNode built with the sensor controller has a source node, under which located POIs
		// hang.
		graph.addNode(layer, layer.getSource());
		GeoPOI poi = geo("9", 52f, 4f);
		PoiLocationNode overlay = new PoiLocationNode(poi);
		graph.addNode(layer.getSource(), overlay);
		graph.addNode(overlay, new POINode(poi, renderables));
		assertEquals("root\n  layer:demo\n    source\n      location:9\n        poi:9\n", graph.toString());

		// without an observer the POI is not placed
		overlay.setPoi(poi);
		assertEquals(0, poi.distance);

		// x is metres east, y metres north of the observer
		overlay.setObserverLocation(52.0, 3.999, 10f);
		assertEquals(68, poi.x, 1);
		assertEquals(0, poi.y, 1);
		GeoPOI moved = geo("9", 51.999f, 3.999f);
		// Moving the POI to 51.999 N, 3.999 E puts it 0.001 degrees south of the observer, about
		// -111 m in y and 0 in x. The 1 m tolerance absorbs float rounding.
		overlay.setPoi(moved);
		assertEquals(0, moved.x, 1);
		assertEquals(-111, moved.y, 1);
	}
}
