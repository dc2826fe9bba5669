/*
 * Scene node for one POI: the constructor attaches a legacy POI driver and size, rotation,
 * brightness, pick and focus modifiers, sizes and rotates from the POI data, and starts with the
 * renderable manager's default renderable. Renderables arrive through setRenderable(type,
 * renderable) as a base one and a focus one, and focus() and unfocus() swap between them on the
 * native node. update() moves the node onto a newer POI object with the same id, carrying
 * animation state over and requesting new renderables only when fields that shape them changed.
 * Becoming visible requests renderables unless a request was already made.
 */
package com.pelvalia.player.scenegraph;

import android.util.Log;

import com.pelvalia.core.animation.PoiAnimation;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.FocusableModifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.core.scenegraph.modifiers.RelativeRotationModifier;
import com.pelvalia.core.scenegraph.modifiers.SceneModifier;
import com.pelvalia.core.scenegraph.modifiers.SizeModifier;
import com.pelvalia.data.POI;
import com.pelvalia.player.rendering.MultiRenderable;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.scenegraph.drivers.LegacyPOIDriver;

import java.util.List;

/**
 * POI Scene Graph Node
 */
public class POINode extends JNINode implements MultiRenderable {
	private static final String TAG = POINode.class.getSimpleName();
	
	private POI poi;
	private RenderableManager renderableManager;
	private LegacyPOIDriver poiDriver;
	private SizeModifier sizeModifier;
	private RelativeRotationModifier rotationModifier;
	private PickableModifier pickModifier;
	private FocusableModifier focusModifier;
	/**
	 * Shown while focused; set through type 1 of setRenderable(int, Renderable).
	 */
	private Renderable focusRenderable;
	/**
	 * Last renderable set through setRenderable(Renderable); unfocus() puts it back.
	 */
	private Renderable baseRenderable;
	private BrightnessModifier brightnessModifier;
	/**
	 * Set by each renderable request, so later visibility changes do not request again.
	 */
	private boolean loaded;
	private boolean updateLocked;
	
	public POINode(POI poi, RenderableManager renderableManager) {
		super();
		
		this.poi = poi;
		this.renderableManager = renderableManager;
		
		this.poiDriver = new LegacyPOIDriver(this);
		
		this.sizeModifier = new SizeModifier();
		this.rotationModifier = new RelativeRotationModifier();
		this.pickModifier = new PickableModifier();
		this.focusModifier = new FocusableModifier();
		this.brightnessModifier = new BrightnessModifier();
		
		if (poi.poiObject != null) {
			this.sizeModifier.setSize(poi.poiObject.size);
		}
		if (poi.transform != null) {
			this.rotationModifier.setRotation(poi.transform.angle);
		}

		setDrivers(new SceneDriver[]{poiDriver});
			setModifiers(new SceneModifier[]{sizeModifier, rotationModifier, brightnessModifier, pickModifier, focusModifier});
		setLabel("poi:" + poi.id);
		// Runs after poi is assigned because the overridden setRenderable reads poi.displayMode.
		setRenderable(renderableManager.getDefaultRenderable());
	}
	
	public POI getPoi() {
		return poi;
	}
	
	public void setOpacity(float brightness) {
		brightnessModifier.setBrightness(brightness);
	}
	
	public void setFocusRenderable(Renderable renderable) {
		this.focusRenderable = renderable;
	}
	
	/**
	 * Returns true when the POI is the same object or the update was applied, false when locked or
	 * the ids differ. Size and rotation are replaced only when the new POI carries that data, so
	 * missing data keeps the previous values.
	 */
	public boolean update(POI newPoi, boolean doVisUpdate) {
		boolean updated = true;
		
		if (poi != newPoi) {
			
			if (updateLocked) {
				updated = false;
			} else if (!poi.id.equals(newPoi.id)) {
				Log.e(TAG, "Attempting to update POINode with mismatching POI id!");
				updated = false;
			} else {
			
				// update size and rotation
				if (newPoi.poiObject != null) {
					this.sizeModifier.setSize(newPoi.poiObject.size);
				}
				if (newPoi.transform != null) {
					this.rotationModifier.setRotation(newPoi.transform.angle);
				}
				
				// check if animation noops need to be bound
				final List<PoiAnimation> newAnimations = newPoi.animations.getAnimations(1);
				// Noop animations of the new POI are bound to both the old and new POI before the
				// old animation state is copied over.
				for (PoiAnimation anim : newAnimations) {
					if (anim.isNoop()) {
						anim.bindPois(poi, newPoi);
					}
				}
				
				// carry over old animation states
		        newPoi.animations.copyStateFrom(poi.animations);
		        
				// check if any properties which might change renderables have changed
				boolean renderablesUpdated = false;
			    // A change in object type, image url, presence of a POI object, or that object's
			    // url or reduced url means the current renderables no longer match the POI.
			    if (poi.objectType != newPoi.objectType) {
			    	renderablesUpdated = true;
			    }
			    // imageUrl is compared by value, including null to non-null.
			    if (poi.imageUrl == null && newPoi.imageUrl != null || poi.imageUrl != null && !poi.imageUrl.equals(newPoi.imageUrl)) {
			    	renderablesUpdated = true;
			    }
			    if (poi.poiObject == null && newPoi.poiObject != null || poi.poiObject != null && newPoi.poiObject == null) {
			    	renderablesUpdated = true;
			    }
			    if (poi.poiObject != null && newPoi.poiObject != null) {
				    // Object url and reducedUrl are compared by value, including null to non-null.
				    if (poi.poiObject.url == null && newPoi.poiObject.url != null || poi.poiObject.url != null && !poi.poiObject.url.equals(newPoi.poiObject.url)) {
				    	renderablesUpdated = true;
				    }
				    if (poi.poiObject.reducedUrl == null && newPoi.poiObject.reducedUrl != null || poi.poiObject.reducedUrl != null && !poi.poiObject.reducedUrl.equals(newPoi.poiObject.reducedUrl)) {
				    	renderablesUpdated = true;
				    }
			    }
			    
			    // switch to new POI
			    poi = newPoi;
			    
			    // check if new requests for renderables have to be made
			    if (renderablesUpdated) {
			    	requestRenderable();
				}
			    
			    // store new POI reference
			    poi = newPoi;
			    
			    // update POI visuals (animation)
			    poiDriver.onUpdate();
			}
		}
		
		return updated;
	}
	
	public void requestRenderable() {
		renderableManager.requestRenderables(this);
		loaded = true;
	}
	
	public void click() {
		poiDriver.onClick();
	}
	
	public void focus() {
		poiDriver.onFocus();
		
		if (this.focusRenderable != null) {
			// Uses the parent setter so baseRenderable keeps the unfocused renderable and onCreate
			// is not dispatched again.
			super.setRenderable(this.focusRenderable);
		}
		
	}
	
	@Override
	public void destroy() {
		poiDriver.destroy();
		
		baseRenderable = null;
		focusRenderable = null;
		
		// The parent destroy then releases the currently shown renderable if it is destroyable and
		// frees the native node.
		super.destroy();
	}
	
	public void unfocus() {
		poiDriver.onUnFocus();
		super.setRenderable(baseRenderable);
	}
	
	@Override
	public void resetRenderables() {
		if (this.focusRenderable != null) {
			focusRenderable.reset();
		}
		if (baseRenderable != null) {
			baseRenderable.reset();
		}
	}

	@Override
	public void setRenderable(int type, Renderable renderable) {
		// Type 0 sets the base renderable, 1 the focus renderable; other types are ignored.
		switch (type) {
		case 0:
			setRenderable(renderable);
			break;
		case 1:
			setFocusRenderable(renderable);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setRenderable(Renderable renderable) {
		// set default renderable
		super.setRenderable(renderable);
		baseRenderable = renderable;
		
		// Mode 1 forces a size of 36, overriding any size taken from the POI object; mode 3 turns
		// auto sizing off.
		if (poi.displayMode == 1) {
			// fixed size
			this.sizeModifier.setSize(36.0f);
		}
		
		if (poi.displayMode == 3) {
			this.sizeModifier.setAutoSize(false);
		}
		
		// only dispatch onCreate if the renderable is not a ThrobberRenderable
		if (!(renderable instanceof ThrobberRenderable)) {
			poiDriver.onCreate();
		}
	}
	
	@Override
	public void visibilityChanged(boolean visible) {
		if (visible && !loaded) {
			requestRenderable();
		}
	}

	

}
