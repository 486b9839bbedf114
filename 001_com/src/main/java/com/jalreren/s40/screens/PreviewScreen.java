/*
 * Previews a photo before it is sent. The constructor creates the commands and the wait item, then
 * hands layout to ShowPreviewTask on the UI thread. onMessage receives an image path and queues
 * PathChangedTask to load and display it. onAction maps Send, Retake and Back to photo manager
 * calls. A lock-guarded closed flag, set in close and read by canDismiss, makes commands that
 * arrive after closing do nothing.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.PhotoManager;
import com.jalreren.s40.util.StringCallback;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class PreviewScreen extends ScreenCanvas
implements ActionListener, ScreenLifecycle, StringCallback
{
	private Image photo = null;

	/**
	 * Index passed by the caller. With 0, Retake is added and Back delivers a null result; with
	 * any other value, Back reopens the gallery.
	 */
	private int photoIndex = -1;

	private BaseWidget waitScreen = null;

	private Command sendCommand = null;
	private Command retakeCommand = null;
	private Command backCommand = null;

	/**
	 * Lets close and canDismiss write and read closed under one lock.
	 */
	private Object lock = new Object();
	private boolean closed = false;

	private Localizer settings = AppContext.getInstance().getLocalizer();

	public PreviewScreen(int index)
	{
		this.photoIndex = index;

		this.sendCommand = new Command(this.settings.getString("SEND"), 4, 1);
		this.retakeCommand = new Command(this.settings.getString("RETAKE"), 1, 1);
		this.backCommand = new Command(this.settings.getString("BACK"), 2, 1);

		setListener(this);

		this.waitScreen = new BaseWidget(this.settings.getString("PLEASE_WAIT"));

		ScreenManager.getInstance();
		ScreenManager.runOnUiThread(new ShowPreviewTask(this));
	}

	public void onAction(ActionEvent evt)
	{
		Command command = evt.getCommand();
		// canDismiss is true once closed, so commands that arrive after close are ignored.
		if(!canDismiss() && command != null)
		{
			PhotoManager photoManager = AppContext.getInstance().getPhotoManager();
			if(command == this.sendCommand)
				photoManager.deliverResult(photoManager.getFilePath());
			else
			if(command == this.retakeCommand)
			{
				// Mode 3 is set both before retaking and before browsing the gallery.
				photoManager.setMediaMode(3);

				close();

				photoManager.takePhoto(null);
			} else
			if(command == this.backCommand)
				if(this.photoIndex == 0)
					photoManager.deliverResult(null);
				else
				{
					photoManager.setMediaMode(3);
					photoManager.browseGallery2();
				}
			// Any non-null command, matched or not, closes the screen once handled.
			close();
		}
	}

	public void close()
	{
		super.close();
		synchronized(this.lock)
		{
			this.closed = true;
		}
		// Unregistering stops later paths from reaching onMessage after the screen has closed.
		PhotoManager.getPhotoManager().removePathListener(this);
	}

	public void onMessage(String path)
	{
		// The image is loaded and shown on the serial runner, not on the caller's thread, and the
		// screen then registers itself again for further paths.
		Viber.runSerially(new PathChangedTask(this, path), "onPathChanged", "Unhandled Excpetion occured in PreviewScreen onPathChanged() in callSerially thread ", this);

		PhotoManager.getPhotoManager().addPathListener(this);
	}

	public boolean canDismiss()
	{
		synchronized(this.lock)
		{
			return this.closed;
		}
	}

	/**
	 * These static accessors let the helper task classes reach the screen's private state.
	 */
	static Localizer getSettings(PreviewScreen screen)
	{
		return screen.settings;
	}

	static void setTitleText(PreviewScreen screen, String title)
	{
		screen.setTitle(title);
	}

	static void resetLayout(PreviewScreen screen, boolean focus)
	{
		screen.setFocusable(false);
	}

	static BaseWidget getWaitScreen(PreviewScreen screen)
	{
		return screen.waitScreen;
	}

	static int getPhotoIndex(PreviewScreen screen)
	{
		return screen.photoIndex;
	}

	static Command getRetakeCommand(PreviewScreen screen)
	{
		return screen.retakeCommand;
	}

	static Command getBackCommand(PreviewScreen screen)
	{
		return screen.backCommand;
	}

	/**
	 * Returns the image it stores, so a call can set and read it in one step.
	 */
	static Image setPhoto(PreviewScreen screen, Image image)
	{
		screen.photo = image;
		return image;
	}

	static Image getPhoto(PreviewScreen screen)
	{
		return screen.photo;
	}

	static Command getSendCommand(PreviewScreen screen)
	{
		return screen.sendCommand;
	}
}
