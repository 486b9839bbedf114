/*
 * Worker thread that drains the download queue through processDownloads. Any Throwable is turned
 * into a RuntimeException carrying the text from Logger.describeError, which ends the thread.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class DownloadThread
extends Thread
{
	private final ContentLoader loader;

	DownloadThread(ContentLoader loader)
	{
		this.loader = loader;
	}
	
	public final void run()
	{
		try
        {
	        ContentLoader.processDownloads(loader);
        }
        catch (Throwable throwable)
        {
	        throw new RuntimeException(Logger.describeError(throwable, "ContentLoader", "download", "Unhandled Excpetion occured during download content."));
        }
	}
}
