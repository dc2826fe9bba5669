package com.digimarc.reader;

/**
 * Stand-in for the watermark reader SDK's payload: the type and data of a decoded mark.
 */
public class Payload {
	private final int type;
	private final long data;

	public Payload(int type, long data) {
		this.type = type;
		this.data = data;
	}

	public int getPayloadType() {
		return type;
	}

	public long getPayloadData() {
		return data;
	}
}
