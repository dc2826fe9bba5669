/*
 * Checks DataUris. A data URI is recognised only by its leading data: scheme, and the payload
 * after the comma is decoded as plain text or, with ;base64, as Base64. A URI without a comma
 * gives null from both decode and open.
 */
package com.pelvalia.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUrisTest {

	@Test
	public void dataUriDecodesPlainOrBase64AndNeedsAComma() throws Exception {
		assertTrue(DataUris.isDataUri("data:text/plain,hi"));
		assertFalse(DataUris.isDataUri("http://h/data:x"));
		assertEquals("hi there", new String(DataUris.decodeDataUri("data:text/plain,hi there"), "UTF-8"));
		assertEquals("hi", new String(DataUris.decodeDataUri("data:text/plain;base64,aGk="), "UTF-8"));
		assertEquals('h', DataUris.openDataUri("data:,hi").read());
		assertNull(DataUris.decodeDataUri("data:text/plain"));
		assertNull(DataUris.openDataUri("data:text/plain"));
	}
}
