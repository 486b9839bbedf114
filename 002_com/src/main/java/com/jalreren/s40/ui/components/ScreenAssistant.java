/*
 * Switches to another screen by scheduling the change on the matching UI thread. An LCDUI
 * Displayable is set through the MIDP Display, and an LWUIT Form is shown through LWUIT's Display.
 * A null target or any other type does nothing. startScreen() is closeScreen() with no current
 * screen.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Form;
import com.jalreren.s40.Viber;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ScreenAssistant {
	public static void closeScreen(Object curScreen, Object nextScreen) {
		if (nextScreen == null) {
			return;
		}
		if (nextScreen instanceof Displayable) {
			final Displayable nextDisplayable = (Displayable) nextScreen;
			
			Display.getDisplay(Viber.getInstance()).callSerially(new Runnable() {
				public void run() {
					Display.getDisplay(Viber.getInstance()).setCurrent(nextDisplayable);
				}
			});
		} else if (nextScreen instanceof Form) {
			final Form nextForm = (Form) nextScreen;
	        
			com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
				public void run() {
					nextForm.show();
				}
			});
		}
	}
	
	public static void startScreen(Object screen) {
		closeScreen(null, screen);
	}
	
}
