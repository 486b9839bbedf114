/*
 * Reads an other-address group, consuming kind as an integer and address as a string without
 * keeping them; any other name throws an IOException, which ends Contact's address list loop.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

public final class OtherAddress extends ContactElement {
	public final void decode(DataDecoder decoder) throws IOException {
		while (decoder.listHasMoreItems()) {
			String la_name = decoder.getName();
			if (la_name.equalsIgnoreCase("kind")) {
				decoder.getInteger(7);
			} else if (la_name.equalsIgnoreCase("address")) {
				decoder.getString(11);
			} else {
				throw new java.io.IOException("Unexpected element: "
						+ la_name);
			}
		}
	}
}
