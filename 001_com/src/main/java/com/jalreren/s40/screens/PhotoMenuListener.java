/*
 * Handles a choice from the photo popup by hiding the menu and then matching the label against the
 * three strings given. Take hands the screen to the photo manager. Choose closes the screen and
 * then opens the gallery. Remove clears the path, shows the default image and clears the settings
 * instance.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.AppContext;

final class PhotoMenuListener implements ItemSelectListener {
	private final DetailsScreen	screen;
	private final PopupMenu	menu;
	private final String takePhotoLabel;
	private final String chooseLabel;
	private final String removeLabel;
	
	PhotoMenuListener(DetailsScreen screen, PopupMenu menu, String takePhotoLabel, String chooseLabel, String removeLabel) {
		this.screen = screen;
		this.menu = menu;
		this.takePhotoLabel = takePhotoLabel;
		this.chooseLabel = chooseLabel;
		this.removeLabel = removeLabel;
	}

	public void onItemSelected(final String item) {
		menu.hide();

		// Labels are compared with equals, so an entry that matches none of them only hides the
		// menu.
		if (item.equals(takePhotoLabel)) {
			AppContext.getInstance().getPhotoManager()
					.takePhoto((ScreenLifecycle) screen);
		} else if (item.equals(chooseLabel)) {
			screen.close();
			AppContext.getInstance().getPhotoManager().browseGallery2();

		} else if (item.equals(removeLabel)) {
			DetailsScreen.clearPhotoPath(screen, null);
			DetailsScreen.resetPhoto(screen, null);
			ViberSettings.clearInstance();
		}
	}
}
