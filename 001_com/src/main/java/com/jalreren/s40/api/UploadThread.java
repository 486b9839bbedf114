/*
 * Worker thread that drains the upload queue through processUploads. When an Exception escapes, it
 * prints the stack trace and builds a CommandScreen with a localized upload-error title and
 * message, marked not busy.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.bubble.CommandScreen;

final class UploadThread
extends Thread
{
	private final ContentLoader loader;
	
	UploadThread(ContentLoader loader)
	{
		this.loader = loader;
	}
	
	public final void run()
	{
		try
        {
	        ContentLoader.processUploads(loader);
        }
        catch (Exception exception)
        {
	        exception.printStackTrace();
	        CommandScreen screen = new CommandScreen(ContentLoader.getSettings(loader).getString("ERROR_UPLOADING_IMAGE"));
	        screen.setMessage(ContentLoader.getSettings(loader).getString("ERROR_UPLOADING_IMAGE_MESSAGE"));
	        screen.setBusy(false); 
        }
	}
}
