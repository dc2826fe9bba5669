/*
 * Wraps a native scene graph reached through the handle in ptr. The public constructor allocates
 * it, each method passes ptr with its arguments to a static native call, and finalize releases it
 * with delete.
 */
package com.pelvalia.core.scenegraph;

import android.util.Log;

public class SceneGraph 
{
	
	private static final String TAG = SceneGraph.class.getSimpleName();
	
	private long ptr;

	public SceneGraph()
	{
		Log.d(TAG, "SceneGraph()");
		ptr = alloc();	
	}

	private SceneGraph(long ptr)
	{
		Log.d(TAG, "SceneGraph(" + ptr + ")");
		this.ptr = ptr;
	}
	
	public void removeNode(Node node)
	{
		removeNode(ptr, node);
	}
	
	protected void finalize()
	{
		Log.d(TAG, "finalize()");
		delete(ptr);
	}
	
	public void addNode(Node parent, Node current)
	{
		Log.d(TAG, "addNode: " + current + " > " + parent);
		// The public method takes (parent, current), but the native call takes (ptr, child,
		// parent), so the two arguments swap places here.
		addNode(ptr, current, parent);
	}
	
	public String toString()
	{
		return SceneGraph.toString(ptr);
	}
	
	private native static long alloc();
	
	private native static void delete(long ptr);
	
	private native static void addNode(long ptr, Node child, Node parent);
	
	private native static void removeNode(long ptr, Node node);

	private static native String toString(long ptr);

}
