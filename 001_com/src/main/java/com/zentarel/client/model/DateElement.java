/*
 * Reads a date group field by field: Year as type 7, Month through Second as type 2, and any other
 * name through Contact.skipField. Each value is read only to move the decoder past it, and nothing
 * is kept.
 */
package com.zentarel.client.model;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

public final class DateElement extends ContactElement {
	public final void decode(DataDecoder decoder) throws IOException {
		while (decoder.listHasMoreItems()) {
			String la_name = decoder.getName();
			if (la_name.equalsIgnoreCase("Year")) {
				decoder.getInteger(7);
			} else if (la_name.equalsIgnoreCase("Month")) {
				decoder.getInteger(2);
			} else if (la_name.equalsIgnoreCase("Day")) {
				decoder.getInteger(2);
			} else if (la_name.equalsIgnoreCase("Hour")) {
				decoder.getInteger(2);
			} else if (la_name.equalsIgnoreCase("Minute")) {
				decoder.getInteger(2);
			} else if (la_name.equalsIgnoreCase("Second")) {
				decoder.getInteger(2);
			} else {
				Contact.skipField(decoder);
			}
		}
	}
}
