package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

/**
 * The thread that runs the streaming loop of the handler.
 */
final class StreamingThread extends Thread
{
    private final StreamingHandler handler;
	
	StreamingThread(final StreamingHandler sHandler)
	{
		handler = sHandler;
	}
	
    public void run()
    {
        // Catching Throwable ends the thread with a log entry; a later start() creates a new
        // thread because this one is no longer alive.
        try
        {
        	handler.runStreaming();
        }
        catch (Throwable e)
        {
            Logger.describeError(e, "StreamingHandler", "startStreaming");
        }
    }
}
