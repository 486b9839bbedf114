/*
 * Background thread that runs StatusService.readEvents for one service. Anything thrown escapes as
 * a RuntimeException carrying a description from Logger.describeError, which ends the thread.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class StatusEventThread extends Thread
{
    private final StatusService service;

    StatusEventThread(StatusService statusservice)
    {
        service = statusservice;
    }

	public final void run()
    {
		try {
			StatusService.readEvents(service);
			return;
		} catch (Throwable e) {
			throw new RuntimeException(Logger.describeError(e, "StatusServiceAPI", "StatusServiceAPI() constructor", "Unhandled Excpetion occured during run readEvents() in separate thread."));
		}
    }
}
