/*
 * Wraps a zxing AddressBookParsedResult, built either by parsing vCard text or from a single name,
 * phone and email, and exposes its first few entries as plain strings. Each getter reads the
 * wrapped result afresh and returns null when the array is absent or too short, so callers never
 * index past its end.
 */
package com.dorromex.android.utils;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;

public class SimpleVCard {

	private AddressBookParsedResult vcard;

	/**
	 * The text is wrapped in a zxing Result with no raw bytes, points or format so the parser can
	 * read it; a null parse result leaves isValid false.
	 */
	public SimpleVCard(String vcardString) {
		this.vcard = new VCardResultParser()
				.parse(new Result(vcardString, null, null, null));
	}

	public SimpleVCard(String name, String phone, String email) {
		// An absent field stays a null array rather than a one-element array holding null, so the
		// getters report it as missing.
		String[] names = null;
		if (name != null) {
			names = new String[] { name };
		}
		String[] emails = null;
		if (email != null) {
			emails = new String[] { email };
		}
		String[] phones = null;
		if (phone != null) {
			phones = new String[] { phone };
		}
		// The remaining slots are passed as null.
		this.vcard = new AddressBookParsedResult(names, phones, null, emails,
				null, null, null);
	}

	public String getName() {
		String[] names = vcard.getNames();
		if (names != null && names.length > 0) {
			return names[0];
		} else {
			return null;
		}
	}

	public String getPhoneNumber1() {
		String[] phones = vcard.getPhoneNumbers();
		if (phones != null && phones.length > 0) {
			return phones[0];
		} else {
			return null;
		}
	}

	/**
	 * With two phone numbers this returns phones[1]; with only one, the length check fails and it
	 * returns null.
	 */
	public String getPhoneNumber2() {
		String[] phones = vcard.getPhoneNumbers();
		if (phones != null && phones.length > 1) {
			return phones[1];
		} else {
			return null;
		}
	}

	public String getPhoneNumber3() {
		String[] phones = vcard.getPhoneNumbers();
		if (phones != null && phones.length > 2) {
			return phones[2];
		} else {
			return null;
		}
	}

	public String getEmail1() {
		String[] emails = vcard.getEmails();
		if (emails != null && emails.length > 0) {
			return emails[0];
		} else {
			return null;
		}
	}

	public String getEmail2() {
		String[] emails = vcard.getEmails();
		if (emails != null && emails.length > 1) {
			return emails[1];
		} else {
			return null;
		}
	}

	public String getEmail3() {
		String[] emails = vcard.getEmails();
		if (emails != null && emails.length > 2) {
			return emails[2];
		} else {
			return null;
		}
	}

	public String getAddress() {
		String[] addresses = vcard.getAddresses();
		if (addresses != null && addresses.length > 0) {
			return addresses[0];
		} else {
			return null;
		}
	}

	public String getCompany() {
		return vcard.getOrg();
	}

	public String getJobTitle() {
		return vcard.getTitle();
	}

	public String getNotes() {
		return vcard.getNote();
	}

	/**
	 * The wrapped result is null only when parsing did not produce one.
	 */
	public boolean isValid() {
		return this.vcard != null;
	}

	@Override
	public String toString() {
		return this.vcard.getDisplayResult();
	}

}
