package com.jalreren.s40.util;

import java.util.Vector;

/**
 * Finds countries by their two-letter code and lists them sorted by name.
 */
public interface CountryLookup {

	/**
	 * Looks a country up by its two-letter code.
	 */
	Country findByCode(String code);

	/**
	 * The countries, ordered by name.
	 */
	Vector getSortedCountries();
}
