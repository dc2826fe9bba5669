package com.pelvalia.core.content;

/**
 * The rendering kind of a POI object, by its MIME content type. A type ending in "/" matches every
 * subtype not matched by an earlier constant.
 */
public enum ContentType {
	MODEL("model/vnd.layar.l3d"),
	ICON("image/vnd.layar.icon"),
	GIF("image/gif"),
	HTML("text/html"),
	IMAGE("image/"),
	VIDEO("video/");

	private final String mimeType;

	private ContentType(String mimeType) {
		this.mimeType = mimeType;
	}

	/** Null for an unknown content type. */
	public static ContentType fromString(String contentType) {
		String type = contentType.trim().toLowerCase();
		for (ContentType c : values()) {
			if (type.equals(c.mimeType) || (c.mimeType.endsWith("/") && type.startsWith(c.mimeType))) {
				return c;
			}
		}
		return null;
	}
}
