/*
 * Checks QRContentType.classify against a table of payloads, each with the type name it should map
 * to, one assertion per row.
 */
package com.pelvalia.player.vision.qrcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QRContentTypeTest {

	@Test
	public void qrPayloadIsClassifiedByExtensionThenPrefixElseSchemeOrText() {
		// Each row holds a payload, then a type name. Upper-case extensions and schemes still
		// match. A lower-case "begin:vcard" with no END line comes out UNKNOWN, as does an unknown
		// scheme; words with no colon are TEXT.
		String[][] cases = {
				{ "http://h/clip.MP4", "VIDEO" }, { "h/a.m4v", "VIDEO" }, { "song.mp3", "AUDIO" }, { "m.l3d", "L3D" },
				{ "http://h/a.gif", "GIF" }, { "HTTPS://h/page", "LINK" }, { "BEGIN:VCARD\nFN:A\nEND:VCARD", "VCARD" },
				{ "smsto:123:hi", "SMS" }, { "tel:123", "TEL" }, { "mailto:a@h.example", "EMAIL" },
				{ "layar://demo", "LAYAR" }, { "geo:1,2", "GEO" }, { "market://details?id=x", "MARKET" },
				{ "begin:vcard", "UNKNOWN" }, { "foo:bar", "UNKNOWN" }, { "hello", "TEXT" }, { "hello world", "TEXT" } };
		for (String[] c : cases) {
			// The payload is the assertion message, so a failing row names itself.
			assertEquals(c[0], QRContentType.valueOf(c[1]), QRContentType.classify(c[0]));
		}
	}
}
