/*
 * Reference image node for a detected QR code, starting disabled and labelled with the code
 * content. Its overrides of setDrivers and setModifiers run from the RefImageNode constructor and
 * append a second constant transform driver plus brightness and pickable modifiers, which setScale
 * and setBrightness later drive.
 */
package com.pelvalia.player.scenegraph;

import android.opengl.Matrix;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.core.scenegraph.modifiers.SceneModifier;
import com.pelvalia.player.rendering.MultiRenderable;

/**
 * QR code Scene Graph Node
 */
public class QRCodeNode extends RefImageNode implements MultiRenderable {
		
	private ConstantDriver transformDriver;
	private BrightnessModifier brightnessModifier;
	private PickableModifier pickModifier;
	private String code;
	
	public QRCodeNode(String name, String code) {
		super(name);
		
		this.code = code;
		
		setLabel("qrcode:" + code);
		setEnabled(false);
	}
	
	public String getContent() {
		return code;
	}
	
	public void setBrightness(float brightness) {
		brightnessModifier.setBrightness(brightness);
	}
	
	/**
	 * Builds a uniform scale matrix, e.g. scale 2 gives 2 on the first three diagonal entries and
	 * 1 on the last, and hands it to this class's own driver, separate from the pose driver.
	 */
	public void setScale(float scale) {
		float[] transform = new float[16];
		Matrix.setIdentityM(transform, 0);
		Matrix.scaleM(transform, 0, scale, scale, scale);
		transformDriver.setTransform(transform);
	}
	
	@Override
	public void setDrivers(SceneDriver[] drivers) {
		transformDriver = new ConstantDriver();
		
		SceneDriver[] allDrivers = new SceneDriver[drivers.length + 1];
		System.arraycopy(drivers, 0, allDrivers, 0, drivers.length);
		allDrivers[drivers.length] = transformDriver;
		
		super.setDrivers(allDrivers);
	}
	
	@Override
	public void setModifiers(SceneModifier[] modifiers) {
		brightnessModifier = new BrightnessModifier();
		pickModifier = new PickableModifier();
		
		SceneModifier[] allModifiers = new SceneModifier[modifiers.length + 2];
		System.arraycopy(modifiers, 0, allModifiers, 0, modifiers.length);
		allModifiers[modifiers.length] = brightnessModifier;
		allModifiers[modifiers.length+1] = pickModifier;
		
		super.setModifiers(allModifiers);
	}
	
	@Override
	public void setRenderable(int type, Renderable renderable) {
		// The type is ignored; every renderable becomes the base renderable.
		setRenderable(renderable);
	}
	
}
