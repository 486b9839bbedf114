package com.ui.screen;

import javax.microedition.lcdui.Image;

/**
 * Holds an image and the scale it was made at.
 */
public final class ScaledImage {
	public double scale;
	public Image image;
}
