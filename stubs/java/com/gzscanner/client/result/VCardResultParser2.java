package com.gzscanner.client.result;

import com.google.zxing.client.result.VCardResultParser;
import com.gzscanner.Result;

/**
 * Stand-in for the scanner library's vCard parser (a renamed copy of zxing): hands on to zxing
 * core's VCardResultParser. Null when the text is not a vCard.
 */
public final class VCardResultParser2 {

	public static AddressBookParsedResult parse(Result result) {
		com.google.zxing.client.result.AddressBookParsedResult card = new VCardResultParser().parse(result.toZxing());
		return card == null ? null : new AddressBookParsedResult(card);
	}
}
