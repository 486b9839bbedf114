/*
 * Handles the camera screen's commands once. OK takes a snapshot and hands it to a
 * PhotoSaveThread, while Back releases the camera and delivers false. After that, the handled flag
 * turns later commands into no-ops.
 */
package com.jalreren.s40.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;

final class TakePhotoCommandListener implements CommandListener {
    private final PhotoManager owner;
    private boolean handled;

    TakePhotoCommandListener(PhotoManager owner) {
        this.owner = owner;
        this.handled = false;
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Once the listener is handled, any further command is ignored, so a second OK cannot
        // start another save.
        if (this.handled) {
            return;
        }
        // Commands other than OK and Back also fall through and mark the listener handled.
        if (cmd == PhotoManager.getOkCommand(owner)) {
            // Cleared before the snapshot, so the path holds nothing until PhotoSaveThread stores
            // the saved file.
            owner.setFilePath(null);
            try {
                int mode = PhotoManager.modeOf(owner);
                // A null argument asks VideoControl for its default snapshot encoding.
                byte[] snapshot = PhotoManager.getVideoControl(owner).getSnapshot(null);
                if (snapshot != null) {
                    // Only a non-null snapshot sets the pending value to 0 and delivers true; the
                    // save thread is started in either case.
                    PhotoManager.setPendingValue(owner, 0);
                    PhotoManager.deliverMode(owner, true);
                }
                new PhotoSaveThread(this, snapshot, mode).start();
            } catch (MediaException e) {
                Logger.describeError(e, "PhotoManager", "takePhoto - MediaException");
                owner.setFilePath(null);
                return;
            }
        } else if (cmd == PhotoManager.getBackCommand(owner)) {
            PhotoManager.releaseCameraOf(owner);
            PhotoManager.deliverMode(owner, false);
        }
        // This is not set after a MediaException, so the user can still retry or press Back.
        this.handled = true;
    }

    static PhotoManager getOwner(TakePhotoCommandListener listener) {
        return listener.owner;
    }
}
