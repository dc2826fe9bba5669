package com.pelvalia.data.cache;

/**
 * How a loaded image is decoded.
 */
public enum LoadMode {
	NONE, RESIZE, RESIZE_100
}
