package com.jalreren.s40.util;

/**
 * Utility class to parse booleans.
 *
 * @see java.lang.Boolean
 */
public class BooleanUtil {
	/**
	 * Parses {@code boolean} value represented by String {@code aStr}.
	 * Parsing will return {@code true} if the {@code aStr} equals (ignoring
	 * case considerations) to the string "true".
	 *
	 * @param aStr	The string to convert to a {@code boolean}.
	 * @return		<code>true</code> - only if the string is equal to "true",
	 *              ignoring case.
	 */
	public static boolean strToBool(String aStr) {
        // A null string gives false rather than throwing, and the match ignores case, so "TRUE"
        // and "True" both count as true.
        if ((aStr != null) && aStr.equalsIgnoreCase(TRUE)) {
        	return true;
        }
        return false;
	}

	/**
	 * True string.
	 */
	public static final String TRUE = "true";
}
