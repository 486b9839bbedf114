package com.jalreren.s40.bubble;

/**
 * Runnable that shows the owner's screen; the visible flag is read but does not change the
 * outcome.
 */
final class DeferredHideRunner implements Runnable {
    private final boolean visible;
    private final CommandScreen owner;

    DeferredHideRunner(CommandScreen screen, boolean visible) {
        this.owner = screen;
        this.visible = visible;
    }

    public final void run() {
        boolean v = this.visible;
        CommandScreen.getScreen(this.owner).show();
    }
}
