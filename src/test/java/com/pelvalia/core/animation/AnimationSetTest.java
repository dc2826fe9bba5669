/*
 * Parses an AnimationSet from JSON keyed by event name and checks how triggering, stopping and
 * deleting interact. As parsed, onClick is event 4, onDelete event 2 and onUpdate event 1, while
 * unused numbers such as 0 or 9 give empty lists.
 */
package com.pelvalia.core.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationSetTest {

	@Test
	public void parsedAnimationsRunByEventUntilStoppedAndNothingStartsAfterDelete() throws Exception {
		AnimationSet set = AnimationSet.parse(new JSONObject("{'onClick':[{'type':'rotate','to':90,'length':100000}],"
				+ "'onDelete':[{'type':'scale','to':0,'length':1}],'onUpdate':[{'type':'translate','length':10}]}"));
		assertEquals(1, set.getAnimations(4).size());
		assertEquals(1, set.getAnimations(1).size());
		assertTrue(set.getAnimations(0).isEmpty() && set.getAnimations(9).isEmpty());

		PoiAnimation click = set.getAnimations(4).get(0);
		set.trigger(4);
		// A second trigger of the same event still leaves one active animation, not two.
		set.trigger(4);
		assertTrue(click.isRunning());
		assertEquals(1, set.getActiveAnimations().size());
		set.stopEvent(4);
		assertFalse(click.isRunning());
		assertTrue(set.getActiveAnimations().isEmpty());

		assertFalse(set.isDeleteFinished());
		set.trigger(2);
		// Once delete has been triggered, a click trigger starts nothing. The delete animation
		// must then be applied after its 1 ms length has passed before isDeleteFinished turns
		// true, hence the sleep.
		set.trigger(4);
		assertFalse(click.isRunning());
		assertFalse(set.isDeleteFinished());
		PoiAnimation delete = set.getAnimations(2).get(0);
		Thread.sleep(5);
		delete.apply(new GlTransformer(new float[16]));
		assertTrue(set.isDeleteFinished());

		// A null definition has no delete animation, so triggering delete counts as finished at
		// once.
		AnimationSet empty = AnimationSet.parse(null);
		empty.trigger(2);
		assertTrue(empty.isDeleteFinished());
	}
}
