/*
 * Declares a one-method callback that receives an arbitrary data object.
 */
package com.dorromex.android.mfgo.utils;

public interface ICallback {

	public abstract void call(Object data);

}
