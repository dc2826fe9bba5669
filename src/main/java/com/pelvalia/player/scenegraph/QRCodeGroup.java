/*
 * Parent node holding QR code nodes keyed by their id; destroying the group destroys each child
 * before the group's own native node.
 */
package com.pelvalia.player.scenegraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QRCodeGroup extends JNINode {
	
	private Map codes;
	
	public QRCodeGroup() {
		super();
		
		this.codes = new HashMap();
		
		setLabel("QR-Codes");
	}
	
	public QRCodeNode getQRCode(String name) {
		return (QRCodeNode)codes.get(name);
	}
	
	public Collection getQRCodes() {
		return codes.values();
	}
	
	public void addQRCode(QRCodeNode qrcode) {
		// A code whose id is already present replaces the earlier node in the map.
		codes.put(qrcode.getId(), qrcode);
	}
	
	@Override
	public void destroy() {
		// destroy all child nodes
		final Iterator iter = codes.values().iterator();
		while (iter.hasNext()) {
			final QRCodeNode node = (QRCodeNode)iter.next();
			node.destroy();
		}
		
		// destroy this node
		super.destroy();
	}
	
}
