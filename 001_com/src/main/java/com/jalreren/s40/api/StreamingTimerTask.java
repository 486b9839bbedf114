/*
 * Runs each time the StreamingTimer schedule fires, and restarts the streaming handler when the
 * app state is 3 and the handler is neither stopped nor marked connected.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.settings.ViberSettings;

import java.util.TimerTask;

/**
 * Restarts the streaming connection when it is neither stopped nor connected.
 */
final class StreamingTimerTask extends TimerTask
{
	private final StreamingTimer timer;

	StreamingTimerTask(StreamingTimer timer, final StreamingHandler sHandler)
	{
		this.timer = timer;
	}

	public void run()
	{
		int appState = ViberSettings.getInstance().getAppState();

		// Holds the handler's lock, which its synchronized start, stop and restart also take, so
		// the flags and the connection cannot change between the checks and the restart.
		synchronized (StreamingTimer.getHandler(timer))
		{
			if (appState == 3
				&& !StreamingHandler.isStopped(StreamingTimer.getHandler(timer))
				&& !StreamingHandler.isConnectedFlag(StreamingTimer.getHandler(timer)))
			{
				// Milliseconds since the connection's last activity. A null connection gives 0, so
				// no restart is triggered until a connection object exists.
				long waitingFor = StreamingHandler.getConnection(StreamingTimer.getHandler(timer)) != null
						? (System.currentTimeMillis() - StreamingHandler.getConnection(StreamingTimer.getHandler(timer)).getLastActivity())
						: 0;
				if (waitingFor > 0)
				{
					StreamingHandler.restartStreaming(StreamingTimer.getHandler(timer));
				}
			}
		}
	}
}
