/*
 * Groups the nodes of one named layer: reference image nodes and overlay location nodes in maps
 * keyed by caller-given ids, and POI nodes keyed by caller-given keys. POIs of type 4 are also
 * indexed by their reference image, under a key prefixed with the layer name, so all nodes bound
 * to one target can be looked up together. addPoi and removePoi keep that index in step with the
 * main POI map.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.data.FTPoi;
import com.pelvalia.data.POI;
import com.pelvalia.util.SensorController;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayerNode extends JNINode {
	private static final String TAG = LayerNode.class.getSimpleName();
	
	private String name;
	/**
	 * Stays null when no sensor controller was given, so getSource() then returns null.
	 */
	private LayerSource source;
	
	private Map refImages;
	private Map overlays;
	private Map pois;
	private Map poisById;
	
	public LayerNode(String name, SensorController sensorController) {
		super();
		
		this.name = name;
		
		if (sensorController != null) {
			this.source = new LayerSource(sensorController);
		}
		
		this.refImages = new HashMap();
		this.overlays = new HashMap();
		this.pois = new HashMap();
		this.poisById = new HashMap();
		
		setLabel("layer:" + name);
	}
	
	/**
	 * Prefixes ids with the layer name, e.g. layer "tour" and image "cover" give "tour_cover",
	 * keeping index keys distinct per layer.
	 */
	private String key(String id) {
		return name + "_" + id;
	}
	
	public String getName() {
		return name;
	}
	
	public void putRefImage(String id, RefImageNode ref) {
		refImages.put(id, ref);
	}
	
	public RefImageNode getRefImage(String id) {
		return (RefImageNode)refImages.get(id);
	}
	
	public void putOverlay(String id, PoiLocationNode node) {
		overlays.put(id, node);
	}
	
	public PoiLocationNode getOverlay(String id) {
		return (PoiLocationNode)overlays.get(id);
	}
	
	public Collection getOverlays() {
		return overlays.values();
	}
	
	public PoiLocationNode removeOverlay(String id) {
		return (PoiLocationNode)overlays.remove(id);
	}
	
	public void addPoi(String key, POINode node) {
		pois.put(key, node);
		
		// store additional indices
		final POI poi = node.getPoi();
		// Type 4 POIs are cast to FTPoi and grouped by referenceImage, so several nodes can share one
		// target.
		if (poi.type == 4) {
			final String index = key(((FTPoi)poi).referenceImage);
			if (!poisById.containsKey(index)) {
				poisById.put(index, new HashSet());
			}
			Set nodes = (Set)poisById.get(index);
			nodes.add(node);
		}
	}
	
	public Collection getPois() {
		return pois.values();
	}
	
	public POINode getPoi(String id) {
		return (POINode)pois.get(id);
	}
	
	/**
	 * No prefixing here: callers must pass the "name_referenceImage" form. Returns null when no node was
	 * ever indexed under it.
	 */
	public Set getPoisById(String id) {
		return (Set)poisById.get(id);
	}
	
	public POINode removePoi(String key) {
		final POINode node = (POINode)pois.remove(key);
		
		// update indices
		final POI poi = node.getPoi();
		if (poi.type == 4) {
			final String index = key(((FTPoi)poi).referenceImage);
			// The set is kept even after its last node is removed, so getPoisById can then return
			// an empty set rather than null.
			if (poisById.containsKey(index)) {
				Set nodes = (Set)poisById.get(index);
				nodes.remove(node);
			}
		}
		
		return node;
	}
	
	public LayerSource getSource() {
		return source;
	}
	
}
