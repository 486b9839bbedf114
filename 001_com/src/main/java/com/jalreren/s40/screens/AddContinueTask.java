/*
 * Runnable, queued by AccessCodeEditor through Viber.runSerially, that adds the screen's Continue
 * command to the given form, finding the command through the editor's owning screen.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.ScreenCanvas;

final class AddContinueTask implements Runnable {

    private final AccessCodeEditor owner;
    private final ScreenCanvas form;


    AddContinueTask(AccessCodeEditor owner, ScreenCanvas form) {
        this.owner = owner;
        this.form = form;
    }

    public void run() {
        form.addCommand(EnterCodeScreen.getContinueCommand(AccessCodeEditor.getScreen(owner)));
    }
}
