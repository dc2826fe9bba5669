/*
 * Unnamed reference image node labelled "no-content"; each driver list passed to setDrivers gets a
 * target size driver appended last.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.core.scenegraph.drivers.TargetSizeDriver;

public class NoContentNode extends RefImageNode {

	private TargetSizeDriver sizeDriver;

	public NoContentNode() {
		super(null);
		setLabel("no-content");
	}

	@Override
	public void setDrivers(SceneDriver[] drivers) {
		// Called from the RefImageNode constructor, so the size driver exists once construction
		// finishes.
		sizeDriver = new TargetSizeDriver();

		SceneDriver[] allDrivers = new SceneDriver[drivers.length + 1];
		System.arraycopy(drivers, 0, allDrivers, 0, drivers.length);
		allDrivers[drivers.length] = sizeDriver;

		super.setDrivers(allDrivers);
	}

}
