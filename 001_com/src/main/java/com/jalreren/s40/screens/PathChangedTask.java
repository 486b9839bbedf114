/*
 * Loads the image at the given path into the preview screen. On success it shows the image as the
 * screen's background, removes the wait item and adds Send. When loading gives null, it replaces
 * the wait text with an unavailable-image message. Layout is redone in both cases.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.MediaContentHelper;

final class PathChangedTask
implements Runnable
{
	private final PreviewScreen screen;
	private final String path;

	PathChangedTask(PreviewScreen screen, String path)
	{
		this.screen = screen;
		this.path = path;
	}

	public final void run()
	{
		PreviewScreen.setPhoto(this.screen, MediaContentHelper.loadImage(this.path));
		if (PreviewScreen.getPhoto(this.screen) != null)
		{
			this.screen.getStyle().fixedHeight = 24;
			this.screen.getStyle().backgroundImage = PreviewScreen.getPhoto(this.screen);

			// The wait item is removed only if still present, since this task can run again for a
			// later path.
			if (this.screen.containsItem(PreviewScreen.getWaitScreen(this.screen)))
				this.screen.removeItem(PreviewScreen.getWaitScreen(this.screen));

			this.screen.addCommand(PreviewScreen.getSendCommand(this.screen));
		}
		else
		{
			PreviewScreen.getWaitScreen(this.screen).setText(PreviewScreen.getSettings(this.screen).getString("UNAVAILABLE_IMAGE"));
		}

		this.screen.layoutItems();
	}
}
