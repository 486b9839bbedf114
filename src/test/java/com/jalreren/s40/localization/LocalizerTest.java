package com.jalreren.s40.localization;

import static org.junit.Assert.assertEquals;

import com.jalreren.s40.util.AppContext;

import org.junit.Test;

/**
 * The 001 screens take their texts from AppContext's localizer: keys the 002 screens share come
 * from the app's string table, keys only the 001 screens read from the 001 table beside it.
 */
public class LocalizerTest {

	@Test
	public void textsComeFromTheStringTables() {
		Localizer texts = AppContext.getInstance().getLocalizer();
		assertEquals("Back", texts.getString("BACK"));
		assertEquals("Messages synching", texts.getString("MESSAGES_SYNCHING"));
	}
}
