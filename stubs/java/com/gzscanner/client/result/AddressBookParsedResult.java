package com.gzscanner.client.result;

/**
 * Stand-in for the scanner library's parsed contact (a renamed copy of zxing): the older
 * ten-field form, handed on to zxing core's AddressBookParsedResult.
 */
public final class AddressBookParsedResult {
	private final com.google.zxing.client.result.AddressBookParsedResult card;

	public AddressBookParsedResult(String[] names, String pronunciation, String[] phoneNumbers, String[] emails, String note,
			String[] addresses, String org, String birthday, String title, String url) {
		this(new com.google.zxing.client.result.AddressBookParsedResult(names, null, pronunciation, phoneNumbers, null, emails,
				null, null, note, addresses, null, org, birthday, title, url == null ? null : new String[] { url }, null));
	}

	AddressBookParsedResult(com.google.zxing.client.result.AddressBookParsedResult card) {
		this.card = card;
	}

	public String[] getNames() {
		return card.getNames();
	}

	public String[] getPhoneNumbers() {
		return card.getPhoneNumbers();
	}

	public String[] getEmails() {
		return card.getEmails();
	}

	public String[] getAddresses() {
		return card.getAddresses();
	}

	public String getOrg() {
		return card.getOrg();
	}

	public String getTitle() {
		return card.getTitle();
	}

	public String getNote() {
		return card.getNote();
	}

	public String getDisplayResult() {
		return card.getDisplayResult();
	}
}
