/*
 * Waits on the MessagingService's monitor until the service reports its version ready, then sends
 * the SubscribeMessages request. If the service closes first, the thread ends without subscribing.
 */
package com.jalreren.s40.service;

import com.jalreren.s40.util.Logger;

final class MessageListenerThread extends Thread
{
    private final MessagingService service;

    MessageListenerThread(MessagingService serv)
    {
        service = serv;
    }

    public final void run()
    {
        try
        {
            boolean subscribe = false;

            // open and versionReady are rechecked after every wake-up, so progress relies on a
            // notify on the service object.
            while(service.open)
                synchronized(service)
                {
                    if(service.versionReady)
                    {
                        subscribe = true;
                        break;
                    }
                
                    try
                    {
                        service.wait();
                    }
                    catch(Exception e) { }
                }
    
            if(subscribe)
                MessagingService.subscribeMessages(service);
        }
        catch(Throwable t)
        {
            throw new RuntimeException(Logger.describeError(t, "MessagingServiceAPI", "setMessageListener()", "Unhandled Excpetion occured during run separate thread."));
        }
    }
}
