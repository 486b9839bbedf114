/*
 * A worker thread that waits 10 ms, yields, then drains the owning queue through processQueue. Any
 * Throwable, including an interrupted sleep, ends the thread as a RuntimeException whose text
 * comes from Logger.describeError.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class NotificationThread extends Thread
{
    private final NotificationQueue owner;

    NotificationThread(NotificationQueue owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(10L);
            Thread.yield();
            NotificationQueue.processQueue(this.owner);
        } catch (Throwable exc) {
            throw new RuntimeException(Logger.describeError(exc, "ViberNotificationQueue", "addToQueue", "Unhandled Excpetion occured during notifyListeners."));
        }
    }
}
