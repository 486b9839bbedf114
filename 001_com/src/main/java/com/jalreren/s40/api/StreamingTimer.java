package com.jalreren.s40.api;

import java.util.Timer;

/**
 * Each StreamingHandler gets one timer. Its task runs on the timer's own thread, not on the
 * streaming thread.
 */
final class StreamingTimer extends Timer
{
	
	private final StreamingHandler handler;
	
	StreamingTimer(final StreamingHandler sHandler)
	{
		handler = sHandler;
		StreamingTimerTask checkerTask = new StreamingTimerTask(this, sHandler);
		
		// Check the staus of the streaming connection at every 30 seconds
		//the first check at 15 seconds
		schedule(checkerTask, 15000L, 30000L);
	}

	/**
	 * retrieve the handler
	 * @return the handler of the timer
	 */
	static StreamingHandler getHandler(StreamingTimer timer)
	{
		return timer.handler;
	}
}
