/*
 * Runnable, queued by AccessCodeEditor through Viber.runSerially, that removes the screen's
 * Continue command from the given form once the code is no longer four characters long.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.ScreenCanvas;

final class RemoveContinueTask implements Runnable {

    private final AccessCodeEditor owner;
    private final ScreenCanvas form;


    RemoveContinueTask(AccessCodeEditor owner, ScreenCanvas form) {
        this.owner = owner;
        this.form = form;
    }

    public void run() {
        form.removeCommand(EnterCodeScreen.getContinueCommand(AccessCodeEditor.getScreen(owner)));
    }
}
