package com.dorromex.android.scanner;

import android.app.Activity;

import com.dorromex.android.utils.ResolverCallback;

/**
 * The result of one scan: its type and id, resolved to a destination that ends in
 * DorromexScanner.doneResolving. A code with an error carries the error text instead.
 */
public interface ActionCode {

	public String getError();

	public String getScanId();

	public String getScanType();

	public void resolve(Activity a);

	public void setTitle(String s);

	public String getTitle();

	public static class Builder {

		public static ActionCode create(String type, String id) {
			return create(type, id, null, null);
		}

		public static ActionCode create(String type, String id, String title, ResolverCallback cb) {
			ActionCode ac = "Digimarc".equals(type) ? new Digimarc(id, cb) : new Code(type, id, null);
			ac.setTitle(title);
			return ac;
		}

		public static ActionCode getErrorActionCode(String type, String err) {
			return new Code(type, null, err);
		}
	}

	/**
	 * A code whose id is its destination, such as the text of a QR code or a barcode.
	 */
	static class Code implements ActionCode {
		private final String type;
		private final String id;
		private final String err;
		private String title;

		Code(String type, String id, String err) {
			this.type = type;
			this.id = id;
			this.err = err;
		}

		@Override
		public String getError() {
			return err;
		}

		@Override
		public String getScanId() {
			return id;
		}

		@Override
		public String getScanType() {
			return type;
		}

		@Override
		public void resolve(Activity a) {
			DorromexScanner.doneResolving(this, title, id);
		}

		@Override
		public void setTitle(String s) {
			title = s;
		}

		@Override
		public String getTitle() {
			return title;
		}
	}
}
