/*
 * A text edit field for the conversation screen whose behaviour depends on its mode: mode 1 is the
 * reply input, mode 2 renames the group and mode 3 adds to contacts. When focus is gained, it
 * saves the canvas commands into the inherited commands array and installs its own list. Mode 1
 * gets send and clear commands, and any other mode gets an empty list. showEditor later puts the
 * saved commands back, clears the array and sets the screen's suppress-focus flag. Submitting text
 * through setTextAndNotify routes the content to the screen action that matches the mode.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

import javax.microedition.lcdui.Command;

final class ConversationMenu extends TextEditField {

    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int mode = 1;
    private final ConversationScreen screen;

    public ConversationMenu(final ConversationScreen owner, final int mode, final boolean enableBuffer) {
        super(enableBuffer);
        this.screen = owner;
        this.mode = mode;
        if (mode == 1) {
            Viber.isOnline();
        }
        // Records on the owning screen when this field was built.
        screen.startTime = System.currentTimeMillis();
        // Registers the screen's shared input listener, so edits to this field reach the
        // conversation screen.
        addListener(ConversationScreen.getInputListener(screen));
    }

    protected final void onFocusGainedDeferred() {
        Logger.log("INFO", "Conversation Screen install commands");
        ScreenCanvas canvas;
        if ((canvas = getScreen()) != null) {
            Vector commandList = new Vector();
            // The snapshot is taken only while the array is null, so a second focus gain before
            // showEditor keeps the first snapshot and not the replaced list.
            if (commands == null) {
                commands = new Command[canvas.getCommandCount()];
                for (int i = 0; i < commands.length; i++) {
                    commands[i] = canvas.getCommandAt(i);
                }
            }
            // Only mode 1 adds commands; in modes 2 and 3 the screen is given an empty list.
            switch (mode) {
                case 1:
                    commandList.addElement(ConversationScreen.getSendCommand(screen));
                    commandList.addElement(ConversationScreen.getClearInputCommand(screen));
                    break;
            }
            screen.setCommandList(commandList);
        }
    }

    protected final void showEditor() {
        // restore the commands saved when the field gained focus, in reverse order
        Vector commandList = new Vector();
        if (commands != null) {
            for (int i = commands.length - 1; i >= 0; i--) {
                commandList.addElement(commands[i]);
            }
            // Clearing the snapshot lets the next focus gain capture the canvas commands again.
            commands = null;
        }
        screen.setCommandList(commandList);
        // On full-touch screens mode 1 keeps only the send command and drops the clear command.
        if (ConversationScreen.isFullTouch(screen)) {
            switch (mode) {
                case 1:
                    screen.removeCommand(ConversationScreen.getClearInputCommand(screen));
                    break;
            }
        }
        if (ConversationScreen.getController(screen) != null) {
        	ConversationScreen.getController(screen).setReplying(false);
        }
        // The flag makes the next FocusUpdateTask run clear it and return without updating focus.
        ConversationScreen.setSuppressFocus(screen, true);
    }

    /**
     * Sets the content of the field and handles it according to the edit mode.
     *
     * @param content the new content of the field
     */
    public final void setTextAndNotify(final String content) {
        super.setTextAndNotify(content);
        switch (mode) {
            case 1:
                if (Viber.isOnline()) {
                    // Non-empty text is sent at once, and empty text only ends the reply state;
                    // while offline, neither happens.
                    if (content != null && content.length() != 0) { //send immediately
                    	ConversationScreen.dispatchText(screen, content);
                    } else {
                    	ConversationScreen.getController(screen).setReplying(false);
                    }
                }
                break;
            case 2:
            	ConversationScreen.renameGroup(screen, content);
                ((TextEditField) ConversationScreen.getInputScreen(screen)).setEditorContent("");
                break;
            case 3:
            	ConversationScreen.addToContacts(screen, content);
                ((TextEditField) ConversationScreen.getInputScreen(screen)).setEditorContent("");
                break;
        }
    }

    public final void notifyChanged(final String content) {
        // In mode 1, any change to the text ends the reply state before the superclass handles the
        // change.
        if (mode == 1) {
        	ConversationScreen.getController(screen).setReplying(false);
        }
        super.notifyChanged(content);
    }

    public final int prefHeight() {
        // Five pixels are added to the height the superclass prefers.
        return super.prefHeight() + 5;
    }

    public final int getMode() {
        return mode;
    }

}
