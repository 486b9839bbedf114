/*
 * Closes the target command screen when any command fires, whatever the command or the displayable
 * it came from.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ClosingCommandListener implements CommandListener {

    private final CommandScreen target;

    ClosingCommandListener(final ConversationScreen owner, final CommandScreen target) {
        this.target = target;
    }

    /**
     * Every command reaches the same dispose call, so no command on the target can leave it open.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        target.dispose();
    }
}
