package com.jalreren.s40.util;

/**
 * Sorts objects by the String representation.
 */
final class ToStringComparator implements ObjectComparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		// Null elements would throw here.
		return o1.toString().compareTo(o2.toString());
	}
}
