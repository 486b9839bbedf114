/*
 * Callback for binding an IntListener to a screen and MIDlet.
 */
package com.ui.listeners;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public interface ScreenHandler {

    void bindDisplay(IntListener display, Displayable screen, MIDlet parent);
}
