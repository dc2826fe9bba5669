/*
 * Wraps a native scene graph node identified by a long handle from alloc(), forwarding every
 * enable, label, renderable, driver and modifier setter to a native method with that handle. The
 * current renderable is also kept on the Java side, so loading state can be judged and the
 * renderable reset or destroyed without a native call. destroy() releases the renderable and then
 * the native node on request, while finalize() deletes the handle when the object is collected.
 */
package com.pelvalia.player.scenegraph;

import android.util.Log;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.core.scenegraph.modifiers.SceneModifier;
import com.pelvalia.player.rendering.DestroyableRenderable;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;

/**
 * Scene Graph Node
 */
public class JNINode implements Node {
	private static final String TAG = JNINode.class.getSimpleName();
	
	/**
	 * Native handle passed as the first argument to every native method.
	 */
	private long ptr;
	private Renderable renderable;
	
	public JNINode() {
		this.ptr = alloc();
	}
	
	/**
	 * Adopts an existing native handle instead of allocating a new one.
	 */
	private JNINode(long ptr) {
		this.ptr = ptr;
	}
	
	private native long alloc();
	private native void destroy(long ptr);
	private native void delete(long ptr);
	private native void setEnabled(long ptr, boolean enabled);
	private native boolean isEnabled(long ptr);
	private native void setLabel(long ptr, String label);
	private native String getLabel(long ptr);
	private native void setRenderable(long ptr, Renderable renderable);
	private native void setDrivers(long ptr, SceneDriver[] drivers);
	private native void setModifiers(long ptr, SceneModifier[] modifiers);
	
	public void destroy() {
		if (renderable instanceof DestroyableRenderable) {
			((DestroyableRenderable)renderable).destroy();
		}
		
		// Runs after the renderable's own destroy, so the native node is released last.
		destroy(ptr);
	}
	
	@Override
	protected void finalize() {
		Log.d(TAG, "finalize: " + this);
		delete(ptr);
	}
	
	public void setEnabled(boolean enabled) {
		setEnabled(ptr, enabled);
	}
	
	public boolean isEnabled() {
		return isEnabled(ptr);
	}
	
	public void setLabel(String label) {
		setLabel(ptr, label);
	}
	
	public String getLabel() {
		return getLabel(ptr);
	}
	
	public void setRenderable(Renderable renderable) {
		this.renderable = renderable;
		setRenderable(ptr, renderable);
	}
	
	public boolean isLoadingRenderable() {
		// A node counts as loading before any renderable is set and while a throbber placeholder
		// is shown.
		return (this.renderable == null) || (this.renderable instanceof ThrobberRenderable);
	}
	
	public Renderable getRenderable() {
		return renderable;
	}
	
	/**
	 * Empty hook; subclasses override it to react to visibility changes.
	 */
	protected void visibilityChanged(boolean visible) {
	}
	
	public void setDrivers(SceneDriver[] drivers) {
		setDrivers(ptr, drivers);
	}
	
	public void setModifiers(SceneModifier[] modifiers) {
		setModifiers(ptr, modifiers);
	}
	
	@Override
	public void resetRenderables() {
		if (renderable != null) {
			renderable.reset();
		}
	}
	
}
