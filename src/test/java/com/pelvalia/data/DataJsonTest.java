/*
 * Checks the JSON readers for actions, transforms and reference images: the defaults they fill in,
 * how they rewrite URIs, and how they treat bad or missing input. org.json's lenient parser
 * accepts the single-quoted strings.
 */
package com.pelvalia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataJsonTest {

	private static Action action(String json) throws JSONException {
		return Action.fromJson(new JSONObject(json));
	}

	@Test
	public void actionFromJsonFillsDefaultsAndNormalisesSchemes() throws JSONException {
		// With no content type the action gets text/html, the method string maps to
		// HttpMethod.GET, and both flags default to off.
		Action web = action("{'uri':'http://h/page','method':'get'}");
		assertEquals("text/html", web.getContentType());
		assertEquals(HttpMethod.GET, web.getMethod());
		assertNull(web.getLabel());
		assertFalse(web.isAutoTrigger() || web.isCloseBiw());
		// The audio scheme is replaced by http, and the content type is taken from the file
		// extension.
		Action audio = action("{'uri':'audio://h/audio/song.mp3'}");
		assertEquals("audio/mp3", audio.getContentType());
		assertEquals("http://h/audio/song.mp3", audio.getUri());
		// A link to the open path is rewritten to the short scheme form with the last path segment
		// as the layer name, which makes it a LAYAR action.
		Action open = action("{'uri':'http://m.app.example/open/demo'}");
		assertEquals("layar://demo", open.getUri());
		assertEquals(ActionType.LAYAR, ActionUtils.getActionType(open));
		// An explicit contentType is kept, and setting autoTriggerRange turns auto-trigger on
		// unless autoTrigger is explicitly false, as the next assertion shows.
		Action custom = action("{'uri':'tel:123','contentType':'application/x-call','autoTriggerRange':50}");
		assertEquals("application/x-call", custom.getContentType());
		assertTrue(custom.isAutoTrigger());
		assertEquals(50, custom.getAutoTriggerRange());
		assertFalse(action("{'uri':'x:y','autoTriggerRange':50,'autoTrigger':false}").isAutoTrigger());
		// An action without a uri parses to null instead of throwing.
		assertNull(action("{'label':'no uri'}"));
	}

	@Test
	public void transformFromJsonTransposesMatrixOrBuildsItFromScaleRotateTranslate() throws JSONException {
		// The JSON matrix is row-major with the translation in its last column; after transposing,
		// it sits at indices 12 to 14 of the column-major array that android.opengl.Matrix uses.
		Transform given = Transform.fromJson(new JSONObject("{'matrix':[1,0,0,5, 0,1,0,6, 0,0,1,7, 0,0,0,1]}"));
		assertArrayEquals(new float[] { 5, 6, 7, 1 }, new float[] { given.matrix[12], given.matrix[13], given.matrix[14], given.matrix[15] }, 0);
		// Fewer than 16 values raise a JSONException.
		assertThrows(JSONException.class, () -> Transform.fromJson(new JSONObject("{'matrix':[1,0,0]}")));

		// Scale 2, then a 90-degree turn about z, then translate (1,2,3): the point (1,0,0) scales
		// to (2,0,0), rotates to (0,2,0) and moves to (1,4,3). The axis (0,0,3) is normalised to
		// (0,0,1).
		Transform built = Transform.fromJson(new JSONObject(
				"{'scale':2,'rotate':{'angle':90,'rel':true,'axis':{'x':0,'y':0,'z':3}},'translate':{'x':1,'y':2,'z':3}}"));
		assertTrue(built.relative);
		assertEquals(90, built.angle, 0);
		assertArrayEquals(new float[] { 0, 0, 1 }, built.axis, 0);
		float[] point = new float[4];
		Matrix.multiplyMV(point, 0, built.matrix, 0, new float[] { 1, 0, 0, 1 }, 0);
		assertArrayEquals(new float[] { 1, 4, 3, 1 }, point, 1e-5f);
		// A zero-length axis cannot be normalised, so z is used instead.
		Transform zeroAxis = Transform.fromJson(new JSONObject("{'rotate':{'angle':10,'axis':{'x':0,'y':0,'z':0}}}"));
		assertArrayEquals(new float[] { 0, 0, 1 }, zeroAxis.axis, 0);
	}

	@Test
	public void referenceImageFromJsonReadsLinksWithTransforms() throws JSONException {
		// A link names another image's key and carries a transform that places that image relative
		// to this one.
		ReferenceImage image = ReferenceImage.fromJson(new JSONObject(
				"{'key':'cover','featuresUrl':'http://h/f','thumbnailUrl':'http://h/t','links':[{'to':'back','transform':{'translate':{'x':1,'y':0,'z':0}}}]}"));
		assertTrue(image.hasLinks);
		LinkTarget link = (LinkTarget) image.links.get(0);
		assertEquals("back", link.to);
		assertEquals(1, link.transform.matrix[12], 0);
		ReferenceImage plain = ReferenceImage.fromJson(new JSONObject("{'key':'cover','featuresUrl':'http://h/f'}"));
		assertFalse(plain.hasLinks);
		assertTrue(plain.links.isEmpty());
		assertEquals("", plain.thumbnailUrl);
		// Equality ignores links and thumbnail, since the two images differ only there and still
		// compare equal.
		assertEquals(image, plain);
	}
}
