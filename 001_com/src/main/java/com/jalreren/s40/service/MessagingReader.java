/*
 * Thread body that runs the messaging service's receive loop, readEvents; a Throwable escaping it
 * is rethrown as a RuntimeException carrying Logger's error description.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class MessagingReader extends Thread {
    private final MessagingService service;

    MessagingReader(MessagingService svc) {
        service = svc;
    }

    public final void run()
    {
        try {
            MessagingService.readEvents(service);
        } catch (Throwable t) {
            throw new RuntimeException(
            		Logger.describeError(t, "MessagingServiceAPI", "MessagingServiceAPI() constructor", "Unhandled Excpetion occured during run readEvents() in separate thread."));
        }
    }
}
