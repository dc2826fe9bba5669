/*
 * Holds a POI's animations grouped under five event indices and tracks which events have fired.
 * parse fills the groups from JSON through AnimationParser. trigger starts an event's animations
 * and adds them to activeAnimations; stopEvent resets them and removes them again.
 * isDeleteFinished reports when the delete group has run out. copyStateFrom carries running state
 * over from another set, and mergeFrom carries animation definitions. The map gets keys 0 to 4 in
 * the constructor and nothing adds keys, so lookups by those indices never return null.
 */
package com.pelvalia.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationSet {

	private static final String TAG = AnimationSet.class.getSimpleName();
	// event indices: 0 create, 1 update, 2 delete, 3 focus, 4 click
	private final HashMap<Integer, ArrayList<PoiAnimation>> animationsByEvent;
	/**
	 * Animations started and not yet stopped or pruned; getActiveAnimations hands out this live
	 * list.
	 */
	private final ArrayList<PoiAnimation> activeAnimations;
	/**
	 * One flag per event index, set by trigger and cleared by stopEvent.
	 */
	private boolean eventTriggered[];

	public AnimationSet() {
		this.animationsByEvent = new HashMap<Integer, ArrayList<PoiAnimation>>();
		this.animationsByEvent.put(0, new ArrayList<PoiAnimation>());
		this.animationsByEvent.put(1, new ArrayList<PoiAnimation>());
		this.animationsByEvent.put(2, new ArrayList<PoiAnimation>());
		this.animationsByEvent.put(3, new ArrayList<PoiAnimation>());
		this.animationsByEvent.put(4, new ArrayList<PoiAnimation>());
		this.eventTriggered = new boolean[5];
		this.activeAnimations = new ArrayList<PoiAnimation>();
	}

	public static AnimationSet parse(JSONObject description)
			throws JSONException {
		AnimationSet out = new AnimationSet();
		// A null description yields a set whose five groups are all empty.
		if (description == null) {
			return out;
		}
		// A missing key yields null, which addAnimations ignores. The JSON keys map to indices out
		// of order: onClick to 4, onFocus to 3, onDelete to 2.
		ArrayList<PoiAnimation> on_create = AnimationParser
				.parseAnimationList(description, "onCreate");
		out.addAnimations(on_create, 0);

		ArrayList<PoiAnimation> on_update = AnimationParser
				.parseAnimationList(description, "onUpdate");
		out.addAnimations(on_update, 1);

		ArrayList<PoiAnimation> on_click = AnimationParser
				.parseAnimationList(description, "onClick");
		out.addAnimations(on_click, 4);

		ArrayList<PoiAnimation> on_focus = AnimationParser
				.parseAnimationList(description, "onFocus");
		out.addAnimations(on_focus, 3);

		ArrayList<PoiAnimation> on_delete = AnimationParser
				.parseAnimationList(description, "onDelete");
		out.addAnimations(on_delete, 2);
		return out;
	}

	/**
	 * Returns true when the event has fired and one of its animations still runs. Finished
	 * animations met before the first running one are dropped from activeAnimations; for a group
	 * [A finished, B running], A is removed and the result is true.
	 */
	private boolean isEventActive(int animation_event) {
		if (eventTriggered[animation_event]
				&& animationsByEvent.containsKey(animation_event)) {
			for (PoiAnimation animation : animationsByEvent
					.get(animation_event)) {
				if (animation.isRunning()) {
					return true;
				} else {
					this.activeAnimations.remove(animation);
				}
			}
		}
		return false;
	}

	public ArrayList<PoiAnimation> getActiveAnimations() {
		return this.activeAnimations;
	}

	public void trigger(int animation_event) {
		// An event that is still running is not restarted, so repeated triggers keep the original
		// start times.
		if (isEventActive(animation_event)) {
			return;
		}
		// nothing new starts once the delete event has been triggered
		if (!this.eventTriggered[2]) {
			this.eventTriggered[animation_event] = true;
			if (this.animationsByEvent.containsKey(animation_event)) {
				ArrayList<PoiAnimation> animations = this.animationsByEvent
						.get(animation_event);
				this.activeAnimations.addAll(animations);
				for (PoiAnimation animation : animations) {
					animation.start();
				}
			}
		}
	}

	/**
	 * Copies the progress of another set's triggered events onto this one. The other set's update
	 * event is stopped and emptied first, so updates are never carried over. For each other event
	 * the other set has fired and both sets define, this set's animations take the start time of
	 * the other set's first animation in that group and are marked running, so they continue at
	 * the same elapsed time.
	 */
	public void copyStateFrom(AnimationSet other) {
		other.stopEvent(1);
		other.animationsByEvent.get(1).clear();
		for (Integer event : animationsByEvent.keySet()) {
			if (!other.eventTriggered[event]) {
				continue;
			}
			if (!other.animationsByEvent.get(event).isEmpty()
					&& !this.animationsByEvent.get(event).isEmpty()) {
				long otherStartTime = other.animationsByEvent.get(event).get(0).startTime;
				for (PoiAnimation animation : this.animationsByEvent.get(event)) {
					animation.startTime = otherStartTime;
					animation.running = true;
				}
				activeAnimations.addAll(this.animationsByEvent.get(event));
			}
		}
		// The flag array is shared by reference from here on, so flag changes on either set show
		// in both.
		this.eventTriggered = other.eventTriggered;
	}

	public void addAnimations(ArrayList<PoiAnimation> animations, int event) {
		if (animations != null) {
			this.animationsByEvent.get(event).addAll(animations);
		}
	}

	public void stopEvent(int animation_event) {
		if (this.eventTriggered[animation_event]) {
			this.eventTriggered[animation_event] = false;
			if (this.animationsByEvent.containsKey(animation_event)) {
				ArrayList<PoiAnimation> animations = this.animationsByEvent
						.get(animation_event);
				activeAnimations.removeAll(animations);
				for (PoiAnimation animation : animations) {
					animation.reset();
				}
			}
		}
	}

	/**
	 * Fills only groups that are empty here from the other set's groups, adding copies so the two
	 * sets do not share animation objects or axis vectors; groups that already have animations
	 * stay as they are.
	 */
	public void mergeFrom(AnimationSet other) {
		if (other == null) {
			return;
		}
		synchronized (this.animationsByEvent) {
			for (Integer event : this.animationsByEvent.keySet()) {
				ArrayList<PoiAnimation> animations = other.animationsByEvent
						.get(event);
				ArrayList<PoiAnimation> local = this.animationsByEvent
						.get(event);
				if (local.isEmpty() && !animations.isEmpty()) {
					for (PoiAnimation poiAnimation : animations) {
						local.add(poiAnimation.copy());
					}
				}
			}
		}
	}

	/**
	 * True only once delete has been triggered and no delete animation is running; with an empty
	 * delete group this is true at once.
	 */
	public boolean isDeleteFinished() {
		boolean finished = false;
		if (this.eventTriggered[2]) {
			finished = true;
			for (PoiAnimation animation : this.animationsByEvent
					.get(2)) {
				finished &= !animation.isRunning();
			}
		}
		return finished;
	}

	/**
	 * A known index returns the live list, so edits to it change the set; any other index gives an
	 * immutable empty list.
	 */
	public List<PoiAnimation> getAnimations(int event) {
		return this.animationsByEvent.containsKey(event) ? this.animationsByEvent
				.get(event) : Collections.<PoiAnimation> emptyList();
	}
}
