package com.jalreren.s40.util;

/**
 * Receives notifications when coverage status changes.
 */
public interface CoverageStatusListener {
	 /**
	 * Listener is notified after coverage status changed.
	 *
	 * @param newStatus the new coverage status
	 */
	 void coverageStatusChanged(final int newStatus);
}
