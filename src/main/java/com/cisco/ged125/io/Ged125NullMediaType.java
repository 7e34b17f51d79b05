/*
 * Media type for the null protocol: both the stream and the public constructors accept only the
 * NUL character as protocol and throw IllegalArgumentException for any other value.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125NullMediaType extends Ged125MediaType {

	Ged125NullMediaType() {
		super();
	}

	Ged125NullMediaType(char protocol, short length, Ged125InputStream in) throws IOException {
		super(protocol);
		if (protocol != '\0') {
			throw new IllegalArgumentException("invalid null media protocol: " + protocol);
		}
	}

	public Ged125NullMediaType(char protocol) {
		super(protocol);
		if (protocol != '\0') {
			throw new IllegalArgumentException("invalid null media protocol: " + protocol);
		}
	}

}
