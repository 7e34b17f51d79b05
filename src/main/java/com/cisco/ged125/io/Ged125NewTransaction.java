/*
 * Boolean message field with the NEW_TRANSACTION tag; Ged125BoolMessageField handles reading and
 * value storage, and writing is suppressed for protocol versions below 4.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125NewTransaction extends Ged125BoolMessageField {

	Ged125NewTransaction() {
		super();
	}

	Ged125NewTransaction(short tag, short length, Ged125InputStream in) throws IOException {
		super(tag, length, in);
	}

	public Ged125NewTransaction(Boolean value) {
		super(NEW_TRANSACTION, value);
	}

	// only written for protocol version 4 and later
	protected void writeMFIELD(Ged125OutputStream out) throws IOException {
		if (out.getVersion() >= 4) {
			super.writeMFIELD(out);
		}
	}

}
