/*
 * Command listener for the delete-confirmation dialog. Either command disposes the dialog. Only
 * the delete command goes on: it removes the message from settings, deletes the file at the
 * current path, closes the photo screen and reopens its conversation. The current path is the
 * fitted or resized copy when one is shown.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.Utils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeleteListener implements CommandListener {

    private final ViewPhotoScreen screen;

    private final CommandScreen dialog;

    private final Command deleteCommand;

    DeleteListener(ViewPhotoScreen screen, CommandScreen dialog, Command deleteCommand) {
        this.screen = screen;
        this.dialog = dialog;
        this.deleteCommand = deleteCommand;

    }

    public void commandAction(Command c, Displayable d) {
        dialog.dispose();
        if (c == deleteCommand) {
            try {
                // The media item and current path are read before close(), which clears them;
                // chatSession is not cleared by close(), so it can still be read afterwards. Any
                // exception is logged and stops the steps that follow it.
                Utils.getSettings().deleteMessage(ViewPhotoScreen.getMediaItem(screen));
                MediaContentHelper.deleteFile(ViewPhotoScreen.getCurrentPath(screen));
                screen.close();
                new ConversationScreen(ViewPhotoScreen.getChatSession(screen), true);
            } catch (Exception ex) {
                Logger.describeError(ex, CLASS_NAME, "actionPerformed");
            }
        }

    }

    private final static String CLASS_NAME = "ViewPhotoScreen";

}
