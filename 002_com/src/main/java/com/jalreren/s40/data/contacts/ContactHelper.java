/*
 * Decides whether two phone strings are the same number: first by case-insensitive equality, then
 * by digits-only equality, then by a last-seven-digits suffix match.
 */
package com.jalreren.s40.data.contacts;

final class ContactHelper {

	private static final int COMPARE_LENGTH = 7;

	protected static boolean isSimilarNumbers(String number1, String number2) {
		boolean returnValue = false;
		if (number1 != null && number2 != null) {
			returnValue = number1.equalsIgnoreCase(number2);
			if (!returnValue) {
				String canonizedNumber1 = canonizeNumber(number1);
				String canonizedNumber2 = canonizeNumber(number2);
				if (canonizedNumber1 != null && canonizedNumber1.length() > 0 &&
						            canonizedNumber2 != null && canonizedNumber2.length() > 0) {
					returnValue = canonizedNumber1.equals(canonizedNumber2);
					// The suffix is taken only from number1, so order matters; for example "+1
					// (555) 123-4567" gives "1234567", and "555-1234567" ends with it, so they
					// match.
					if (!returnValue && canonizedNumber1.length() >= COMPARE_LENGTH) {
						String endNumber1 = canonizedNumber1.substring(canonizedNumber1.length() - COMPARE_LENGTH);
						returnValue = canonizedNumber2.endsWith(endNumber1);
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Keeps only Character.isDigit characters; null input gives an empty string, which blocks
	 * every match after the first check.
	 */
	private static String canonizeNumber(String number) {
		String returnNumber = "";
		if (number != null) {
			for (int i = 0; i < number.length(); ++i) {
				char c = number.charAt(i);
				if (Character.isDigit(c)) {
					returnNumber += c;
				}
			}
		}
		return returnNumber;
	}

}
