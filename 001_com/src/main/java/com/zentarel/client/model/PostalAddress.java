/*
 * Reads a postal address group: kind as an integer, then street, extendedAddress, city, state,
 * postalCode and country as strings, all discarded after reading. Names match ignoring case and
 * may come in any order; an unknown name throws an IOException, which stops Contact's
 * postalAddresses loop.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

public final class PostalAddress extends ContactElement {
	public final void decode(DataDecoder decoder) throws IOException {
		while (decoder.listHasMoreItems()) {
			String la_name = decoder.getName();

			if (la_name.equalsIgnoreCase("kind")) {
				decoder.getInteger(7);
			} else if (la_name.equalsIgnoreCase("street")) {
				decoder.getString(11);
			} else if (la_name.equalsIgnoreCase("extendedAddress")) {
				decoder.getString(11);
			} else if (la_name.equalsIgnoreCase("city")) {
				decoder.getString(11);
			} else if (la_name.equalsIgnoreCase("state")) {
				decoder.getString(11);
			} else if (la_name.equalsIgnoreCase("postalCode")) {
				decoder.getString(11);
			} else if (la_name.equalsIgnoreCase("country")) {
				decoder.getString(11);
			} else {
				throw new IOException("Unexpected element: " + la_name);
			}
		}
	}
}
