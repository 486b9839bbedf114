package com.jalreren.s40.util;

/**
 * Switches of the running app that AppContext hands out: whether the contact screen offers
 * inviting contacts, and what the server stream asked for when it restarted.
 */
public final class AppFlags {

	/**
	 * On by default; the contact screen offers inviting until this is cleared.
	 */
	public boolean inviteEnabled = true;

	/**
	 * Public fields without a lock; readers see whatever was last written.
	 */
	public boolean restartRequested = false;

	public boolean reconnectRequested = false;
}
