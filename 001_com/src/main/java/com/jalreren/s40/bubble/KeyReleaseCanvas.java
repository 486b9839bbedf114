/*
 * Alert screen tied to a CommandScreen: each key release fires the owner's tap handler and
 * repaints, and showing the screen flushes the owner's commands.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.AlertScreen;
import com.b.a.textfield.ScreenCanvas;

final class KeyReleaseCanvas extends AlertScreen {
    private final CommandScreen owner;

    KeyReleaseCanvas(CommandScreen screen, String title) {
        super(title);
        this.owner = screen;
    }

    /**
     * For every key code, the tap handler runs before the superclass sees the key. If no tap
     * handler is set, only the superclass runs.
     */
    public final void keyReleased(int keyCode) {
        if (CommandScreen.getTapHandler(this.owner) != null) {
            CommandScreen.getTapHandler(this.owner).onTap();
            ((ScreenCanvas) this).repaint();
        }
        super.keyReleased(keyCode);
    }

    protected final void onShown() {
        CommandScreen.flushCommands(this.owner);
    }
}
