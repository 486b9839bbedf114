/*
 * Runs the file-browsing read loop on its own thread; any Throwable escaping it is rethrown in a
 * RuntimeException with the described error, which ends the thread.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class FileBrowsingReaderThread extends Thread {
	
	private final FileBrowsingServiceApi api;
	
	FileBrowsingReaderThread(FileBrowsingServiceApi api) {
		this.api = api;
	}
	
	public final void run() {
		try {
			FileBrowsingServiceApi.readEvents(api);
		} catch (Throwable t) {
			throw new RuntimeException(Logger.describeError(t, "FileBrowsingServiceAPI",
					"FileBrowsingServiceAPI() constructor",
					"Unhandled Excpetion occured during run readEvents() in separate thread."));
		}
	}

}
