/*
 * Holds a native driver through ptr, which the constructor allocates and finalize releases;
 * setTransform passes a float matrix on to that native object.
 */
package com.pelvalia.core.scenegraph.drivers;

public class ConstantDriver implements SceneDriver
{
	private long ptr;
	
	public ConstantDriver()
	{
		ptr = alloc();
	}
	
	protected void finalize()
	{
		delete(ptr);
	}

	private native static long alloc();
	
	private native static void delete(long ptr);

	private native static void setTransform(long ptr, float[] matrix);
	
	public void setTransform(float[] matrix) {
		setTransform(ptr, matrix);
	}
}
