/*
 * Checks SimpleVCard's parsing. A full card fills the name, three phones and three emails, the
 * address, company, title and notes. Absent entries come back as null, and text that is not a
 * vCard is invalid.
 */
package com.dorromex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleVCardTest {

	@Test
	public void vCardGivesNamePhonesEmailsAddressCompanyTitleAndNotes() {
		// Four TEL lines are given, and the three phone getters return the first three in order of
		// appearance, whatever their TYPE.
		SimpleVCard card = new SimpleVCard("BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL;TYPE=CELL:+15550100\nTEL;TYPE=WORK:+15550101\n"
				+ "TEL:+15550102\nTEL:+15550103\nEMAIL:ann@web.example\nEMAIL:lee@web.example\nEMAIL:al@web.example\n"
				+ "ADR:;;1 Main St;Springfield;;12345;USA\nORG:Shop\nTITLE:Manager\nNOTE:Call after 5\nEND:VCARD");
		assertTrue(card.isValid());
		assertEquals("Ann Lee", card.getName());
		assertEquals("+15550100", card.getPhoneNumber1());
		assertEquals("+15550101", card.getPhoneNumber2());
		assertEquals("+15550102", card.getPhoneNumber3());
		assertEquals("ann@web.example", card.getEmail1());
		assertEquals("lee@web.example", card.getEmail2());
		assertEquals("al@web.example", card.getEmail3());
		// Empty ADR parts are skipped and the rest are joined with newlines: ;;1 Main
		// St;Springfield;;12345;USA gives four lines.
		assertEquals("1 Main St\nSpringfield\n12345\nUSA", card.getAddress());
		assertEquals("Shop", card.getCompany());
		assertEquals("Manager", card.getJobTitle());
		assertEquals("Call after 5", card.getNotes());
	}

	@Test
	public void missingEntriesAreNullAndNonVCardIsInvalid() {
		// With a single TEL and no EMAIL or ADR line, the second phone, the email and the address
		// must be null rather than empty strings.
		SimpleVCard card = new SimpleVCard("BEGIN:VCARD\nN:Lee;Ann\nTEL:+15550100\nEND:VCARD");
		assertEquals("+15550100", card.getPhoneNumber1());
		assertNull(card.getPhoneNumber2());
		assertNull(card.getEmail1());
		assertNull(card.getAddress());
		assertFalse(new SimpleVCard("MECARD:N:Lee,Ann;;").isValid());
	}
}
