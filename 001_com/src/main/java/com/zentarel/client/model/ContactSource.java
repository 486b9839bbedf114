/*
 * Holds which contact source a request targets and writes it as one integer field named source
 * into a request's sources group; it defaults to SOURCE_DEFAULT, 2.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

public final class ContactSource {
	public static int SOURCE_LOCAL = 1;
	public static int SOURCE_DEFAULT = 2;

	private long source = SOURCE_DEFAULT;

	public final void setSource(int source) {
		this.source = source;
	}

	public final void writeTo(DataEncoder req) throws IOException {
		req.put(7, "source", source);
	}
}
