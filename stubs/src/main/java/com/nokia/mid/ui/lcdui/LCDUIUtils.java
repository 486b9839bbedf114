/*
 * Stand-in for the phone's com.nokia.mid.ui.lcdui.LCDUIUtils (Nokia UI API): showing screens with
 * the phone's task handling. Setting no screen sends the app to the background on the phone; the
 * emulator has no background, so it only marks the display inactive until a screen is set again.
 * The title and image (the phone's task switcher entry) are not shown.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class LCDUIUtils {

	private static boolean background;

	public static boolean isDisplayActive(Display display) {
		return !background && display.getCurrent() != null;
	}

	public static void setCurrent(Display display, Displayable displayable, String title) {
		setCurrent(display, displayable, title, null);
	}

	public static void setCurrent(Display display, Displayable displayable, String title, Image image) {
		background = displayable == null;
		if (displayable != null) {
			display.setCurrent(displayable);
		}
	}

	/** Sets the screen without coming to the foreground. */
	public static void setCurrentNoWaitForForeground(Display display, Displayable displayable) {
		display.setCurrent(displayable);
	}
}
