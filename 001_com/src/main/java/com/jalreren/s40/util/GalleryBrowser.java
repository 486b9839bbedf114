/*
 * Receives the result of the gallery file picker for a PhotoManager. A chosen file goes to a
 * ResizeThread, and a null choice ends the request with a false delivery. A cancelled pick clears
 * the path and shows an OK dialog with the localized unsupported-file message.
 */
package com.jalreren.s40.util;

import javax.microedition.lcdui.Command;

import com.jalreren.s40.service.FileSelectListener;
import com.jalreren.s40.bubble.CommandScreen;

final class GalleryBrowser implements FileSelectListener {
    private final PhotoManager owner;

    GalleryBrowser(PhotoManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(String filePath) {
        // A null path means nothing was chosen, so the request is closed without starting a
        // resize.
        if (filePath == null) {
            PhotoManager.deliverMode(owner, false);
            return;
        }
        PhotoManager.setPendingValue(owner, 1);
        // The mode is read before deliverMode(true) and passed to the thread, which uses it to
        // choose between screen-size scaling and fixed scaling.
        int mode = PhotoManager.modeOf(owner);
        PhotoManager.deliverMode(owner, true);
        new ResizeThread(this, filePath, mode).start();
    }

    @Override
    public final void onFileSelectCancelled() {
        owner.setFilePath((String) null);
        // The dialog's OK goes to DialogOkListener, which disposes the dialog and delivers false,
        // so the request still ends after the message is shown.
        CommandScreen dialog = new CommandScreen(null);
        dialog.setMessage(PhotoManager.getStrings(owner).getString("UNSUPPORTED_FILE"));
        Command okCmd = new Command(PhotoManager.getStrings(owner).getString("OK"), Command.OK, 1);
        dialog.addCommand(okCmd);
        dialog.setCommandListener(new DialogOkListener(this, okCmd, dialog));
        dialog.setBusy(true);
    }

    static PhotoManager getOwner(GalleryBrowser browser) {
        return browser.owner;
    }
}
