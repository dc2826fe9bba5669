/*
 * Node placed by a reference image's tracked pose: a constant driver takes the pose matrix, and
 * anchor and opacity modifiers shape how it is drawn. It starts disabled and is labelled with the
 * image name, which also serves as its id.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.core.scenegraph.modifiers.AnchorModifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;
import com.pelvalia.core.scenegraph.modifiers.SceneModifier;

/**
 * RefImage Scene Graph Node
 */
public class RefImageNode extends JNINode {
		
	private String name;
	private ConstantDriver transformDriver;
	private AnchorModifier anchorModifier;
	private OpacityModifier opacityModifier;
	/**
	 * Opacity and fade are kept apart so either can change without losing the other; the modifier
	 * gets their product, e.g. 0.8 times 0.5 gives 0.4.
	 */
	private float opacity = 1.0f;
	private float fade = 1.0f;
	
	public RefImageNode(String name) {
		super();
		
		this.name = name;
		
		this.transformDriver = new ConstantDriver();
		
		this.anchorModifier = new AnchorModifier();
		this.opacityModifier = new OpacityModifier();
		
		setDrivers(new SceneDriver[]{transformDriver});
		setModifiers(new SceneModifier[]{anchorModifier, opacityModifier});
		setLabel("refimage:" + name);
		setEnabled(false);
	}
	
	public String getId() {
		return this.name;
	}
	
	public void setPose(float[] transform) {
		transformDriver.setTransform(transform);
	}
	
	public void setAnchor(float[] anchor) {
		// An anchor with a negative x or y is ignored and the previous anchor stays in effect.
		if (!(anchor[0] < 0.0f) && !(anchor[1] < 0.0f)) {
			anchorModifier.setAnchor(anchor);
		}
	}
	
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		opacityModifier.setOpacity(opacity * fade);
	}
	
	/**
	 * Fades the node out while its target is lost; the fade multiplies the opacity.
	 */
	public void setFade(float fade) {
		this.fade = fade;
		opacityModifier.setOpacity(opacity * fade);
	}
	
	/** Nothing reads the tracking state, so it is not kept. */
	public void setTrackingState(int trackingState) {
	}
	
}
