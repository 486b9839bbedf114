/*
 * Runs the calling service's polling read loop on its own thread; any Throwable escaping it is
 * rethrown in a RuntimeException carrying the described error, which ends the thread.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class CallingReaderThread extends Thread {

	private final CallingServiceApi api;
	
	CallingReaderThread(CallingServiceApi api) {
		this.api = api;
	}
	
	public final void run() {
		try {
			CallingServiceApi.readEvents(api);
		} catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t, "CallingServiceAPI",
					"CallingServiceAPI() constructor",
					"Unhandled Excpetion occured during run readEvents() in separate thread."));
		}
	}

}
