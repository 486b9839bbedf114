package com.jalreren.s40.chat;

import com.b.a.textfield.FieldBase;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.chatlist.MainScreenView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionsCommandListener implements CommandListener {

    private final CommandScreen screen;

    private final Command openCommand;

    private final Command cancelCommand;

    private final Command exitCommand;

    private final ConversationScreen editor;

    /**
     * Create an commandAction listener for the menu buttons.
     * 
     * @param screen the owning screen
     * @param exitB3 the menu screen that is dismissed on any command
     * @param browse the open command
     * @param photo the cancel command
     * @param message the exit command
     */
    OptionsCommandListener(ConversationScreen screen, CommandScreen exitB3, Command browse, Command photo, Command message) {
        editor = screen;
        this.screen = exitB3;
        openCommand = browse;
        cancelCommand = photo;
        exitCommand = message;
    }

    /**
     * The menu is dismissed before any command is handled, including commands it does not
     * recognise.
     */
    public final void commandAction(Command cmd, Displayable dsp) {
        screen.dispose();

        if (cmd.equals(openCommand)) {
            // Open enters selection mode and shows banner 4, which the banner key 4 handler later
            // reverses.
            ConversationScreen.getController(editor).setMuted(true);
            editor.setGroupBanner(4, true);
        } else if (cmd.equals(cancelCommand)) {
            ((FieldBase) ConversationScreen.getInputScreen(editor)).setActive(false);
        } else if (cmd.equals(exitCommand)) {
            // Exit leaves the conversation, closes this screen and then shows a new main screen.
            ConversationScreen.getController(editor).deleteConversation();
            editor.close();
            new MainScreenView();
        }
    }

}
