package com.jalreren.s40.localization;

import com.jalreren.s40.resource.L10nResources;

/**
 * The texts of the 001 screens by key. A key is looked up in the 001 part's own table
 * (/l10n/001/LOCALE.txt: the keys only the 001 screens read, and NO, which the 001 screens read as
 * the word), then in the app's string table (the one the 002 screens and the country names read
 * through L10nResources, /l10n/LOCALE.txt).
 */
public final class Localizer {

	private final L10nResources table;
	private final L10nResources ownTable;

	/**
	 * @param locale the tables' name, e.g. "en-US"
	 */
	public Localizer(String locale) {
		table = L10nResources.getL10nResources(locale);
		// The "001/" prefix makes L10nResources read /l10n/001/LOCALE.txt.
		ownTable = L10nResources.getL10nResources("001/" + locale);
	}

	/** @return the text of the key; a key neither table holds is given back as it is */
	public String getString(String key) {
		// The own table is asked first, so its texts (e.g. NO) win over the app table's.
		String text = ownTable.getString(key);
		if (text == null) {
			text = table.getString(key);
		}
		// Never null: a key missing from both tables, or a table that is not shipped, gives the
		// key itself.
		return text == null ? key : text;
	}

	public String localize(String key) {
		return getString(key);
	}

	public String get(String key) {
		return getString(key);
	}
}
