package com.pelvalia.player.scenegraph;

import android.location.Location;
import android.opengl.Matrix;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.SceneDriver;
import com.pelvalia.data.GeoPOI;

/**
 * Places a geo POI relative to the observer: x metres east, y metres north, z metres up (its
 * altitude above the observer's, or its relative altitude; 0 when it has neither).
 */
public class PoiLocationNode extends JNINode {
	
	private GeoPOI poi;
	private Location observer;
	private ConstantDriver transformDriver;
	
	public PoiLocationNode(GeoPOI poi) {
		super();
		
		this.poi = poi;
		this.transformDriver = new ConstantDriver();
		
		setDrivers(new SceneDriver[]{transformDriver});
		setLabel("location:" + poi.id);
	}
	
	public void setObserverLocation(double latitude, double longitude, float altitude) {
		observer = new Location("observer");
		observer.setLatitude(latitude);
		observer.setLongitude(longitude);
		observer.setAltitude(altitude);
		update();
	}
	
	public void setPoi(GeoPOI poi) {
		this.poi = poi;
		update();
	}
	
	/**
	 * Without an observer location the POI stays where it was.
	 */
	private void update() {
		if (observer == null) {
			return;
		}
		poi.updateFromLocation(observer);
		
		float[] transform = new float[16];
		Matrix.setIdentityM(transform, 0);
		float z = poi.hasRelativeAltitude ? poi.relativeAltitude
				: poi.hasAltitude ? poi.altitude - (float) observer.getAltitude() : 0f;
		Matrix.translateM(transform, 0, poi.x, poi.y, z);
		transformDriver.setTransform(transform);
	}
	
}
