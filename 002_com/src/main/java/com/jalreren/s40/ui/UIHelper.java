package com.jalreren.s40.ui;

import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.jalreren.s40.util.Logger;

/**
 * This class contains common for application utilities
 */
public final class UIHelper {

	/**
	 * Zero means not measured yet; a form with no soft button image leaves it 0, so it is measured
	 * again on the next call.
	 */
	private static int softkeyHeight = 0;
	/**
	 * Returns the current height of the screen minus the menubar
	 * and softkeys height if exists.
	 * 
	 * @param form - the form for which the screen height will be counted. 
	 * @return the height of the screen minus the menubar and softkeys if exists.
	 */
	public static int getScreenHeight(Form form) {
		// Cache the softkey height, taken from the first soft button's background image
		if (softkeyHeight == 0) {
			Image softkeyBgImg = (form.getSoftButtonCount() < 1) ? null :
				form.getSoftButton(0).getStyle().getBgImage();
			softkeyHeight = (softkeyBgImg == null) ? 0 : softkeyBgImg.getHeight();
		}
		
		// If the menubar reports no height, fall back to the softkey height
		int menubarHeight = form.getMenuBar().getPreferredH();
		if (menubarHeight == 0 && softkeyHeight != 0) 
			menubarHeight = softkeyHeight; 
		
		int titleHeight = form.getTitleComponent().getPreferredH();

		int displayHeight = Display.getInstance().getDisplayHeight();
		
		// E.g. display 320, menubar 40, title 30 gives 250.
		int screenHeight = displayHeight - menubarHeight -titleHeight;
		
		Logger.print( "getScreenHeight  " +  screenHeight + " menu " + menubarHeight + 
				" title " + titleHeight + " total " + displayHeight);

		return screenHeight;
	}

}
