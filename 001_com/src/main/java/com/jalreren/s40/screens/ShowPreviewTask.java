/*
 * Finishes setting up a PreviewScreen: sets the title, makes the screen non-focusable, aligns the
 * wait item and inserts it at the top, adds Retake only for photo index 0, and always adds Back.
 * Send is added later by PathChangedTask once an image loads. Any failure is rethrown as a
 * RuntimeException carrying describeError's text.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class ShowPreviewTask
implements Runnable
{
	private final PreviewScreen screen;

	ShowPreviewTask(PreviewScreen screen)
	{
		this.screen = screen;
	}

	public final void run()
	{
		try
		{
			PreviewScreen.setTitleText(this.screen, PreviewScreen.getSettings(this.screen).getString("SEND_PHOTO"));
			PreviewScreen.resetLayout(this.screen, false);
			PreviewScreen.getWaitScreen(this.screen).getStyle().align = 5;

			this.screen.setTopOffset(2);
			this.screen.insertItem(0, PreviewScreen.getWaitScreen(this.screen));

			if(PreviewScreen.getPhotoIndex(this.screen) == 0)
				this.screen.addCommand(PreviewScreen.getRetakeCommand(this.screen));
			this.screen.addCommand(PreviewScreen.getBackCommand(this.screen));

			this.screen.disableCategoryBar();
		}
		catch(Throwable t)
		{
			throw new RuntimeException(Logger.describeError(t, "PreviewScreen", "PreviewScreen() constructor", "Unhandled Excpetion occured during call show() in callSerially thread."));
		}
	}
}
