/*
 * Thread body that runs the image service's blocking receive loop, readEvents; any Throwable
 * escaping it is rethrown as a RuntimeException carrying Logger's description of the error.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class ImageScalingReader extends Thread
{
    private final ImageScalingService service;

    ImageScalingReader(ImageScalingService svc)
    {
        service = svc;
    }

    public final void run()
    {
        try
        {
            ImageScalingService.readEvents(service);
        }
        catch(Throwable t)
        {
            throw new RuntimeException(Logger.describeError(t, "ImageScalingServiceAPI", "resize()", "Unhandled Excpetion occured during run readEvents() in separate thread."));
        }
    }
}
