/*
 * Runs on its own thread, started by loadPhoto. It downscales the cropped photo to 50 by 50,
 * stores it in the static settings image, sets it on the screen's photo widget and repaints.
 */
package com.jalreren.s40.screens;

import com.ui.screen.GraphicsUtils;
import com.jalreren.s40.settings.ViberSettings;

import javax.microedition.lcdui.Image;

final class PhotoLoadTask implements Runnable {
	private final DetailsScreen	screen;
	private final Image	image;

	PhotoLoadTask(DetailsScreen screen, Image image) {
		this.screen = screen;
		this.image = image;
	}

	public  void run() {
		Image photoPropImg = GraphicsUtils.downscale(image, 50, 50);
		ViberSettings.image = photoPropImg;
		DetailsScreen.getPhotoItem(screen).image = photoPropImg;
		screen.repaint();
	}
}
