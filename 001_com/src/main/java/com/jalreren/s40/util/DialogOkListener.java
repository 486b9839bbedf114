/*
 * Command listener for the unsupported-file dialog that GalleryBrowser builds; it acts only on
 * that dialog's OK command and ignores every other command.
 */
package com.jalreren.s40.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.jalreren.s40.bubble.CommandScreen;

final class DialogOkListener implements CommandListener {
    private final GalleryBrowser owner;
    private final Command okCommand;
    private final CommandScreen dialog;

    DialogOkListener(GalleryBrowser owner, Command okCommand, CommandScreen dialog) {
        this.owner = owner;
        this.okCommand = okCommand;
        this.dialog = dialog;
    }

    @Override
    public final void commandAction(Command cmd, Displayable d) {
        // The command is compared by identity with the Command created with the dialog. On OK the
        // dialog is disposed first, and the gallery's photo manager then gets a false delivery.
        if (cmd == okCommand) {
            dialog.dispose();
            PhotoManager.deliverMode(GalleryBrowser.getOwner(owner), false);
        }
    }
}
