package com.jalreren.s40.util;

/**
 * Finds the country of this phone for the setup screen: the country the server gives for the SIM's
 * network, else the default one (see CountryHelper). The lookup may take a network round trip;
 * stop() ends a detection still running, whose result is then dropped.
 */
public final class CountryDetector {

	private static boolean stopped = false;

	private CountryDetector() {
	}

	/**
	 * Blocks while the country is looked up.
	 *
	 * @return the country, or null when none was found or stop() was called meanwhile
	 */
	public static Country detectCurrentCountry() {
		synchronized (CountryDetector.class) {
			// A new detection clears a stop() made before it.
			stopped = false;
		}
		// The lookup runs outside the lock, so stop() can get in while it runs.
		Country country = CountryHelper.getDefaultCountry();
		synchronized (CountryDetector.class) {
			// A stop() during the lookup drops its result.
			return stopped ? null : country;
		}
	}

	public static synchronized void stop() {
		stopped = true;
	}
}
