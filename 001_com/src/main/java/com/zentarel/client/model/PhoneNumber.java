/*
 * Decodes one phone number group, keeping only the number string, while kind is read and dropped.
 * An unrecognised name throws an IOException naming it, unlike Contact, which falls back to
 * skipField.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

public final class PhoneNumber extends ContactElement {

	private static int defaultKind = 0;
	
	private String number;

	public final String getNumber() {
		return number;
	}

	public final void decode(DataDecoder decoder) throws IOException {
		while (decoder.listHasMoreItems()) {
			String la_name = decoder.getName();
			if (la_name.equalsIgnoreCase("kind")) {
				decoder.getInteger(7);
			} else if (la_name.equalsIgnoreCase("number")) {
				number = decoder.getString(11);
			} else {
				throw new java.io.IOException("Unexpected element: "
						+ la_name);
			}
		}
	}
}
