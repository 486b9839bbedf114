/*
 * Name field for devices that are not full-touch. When its editor opens, the hosting screen's
 * commands become only Skip and Save; if the field is not on a screen, nothing changes.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.bubble.TextEditField;

import javax.microedition.lcdui.Command;

final class NameInputMenu extends TextEditField {
    private final DetailsScreen	screen;

    NameInputMenu(DetailsScreen screen) {
        this.screen = screen;
    }

    protected void showEditor() {
        ScreenCanvas screen2;
        if ((screen2 = getScreen()) != null)
            screen2.setCommands(new Command[] {
                    DetailsScreen.getSkipCommand(screen),
                    DetailsScreen.getSaveCommand(screen) });
    }
}
