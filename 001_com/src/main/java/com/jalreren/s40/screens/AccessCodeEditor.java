package com.jalreren.s40.screens;

import com.nokia.mid.ui.TextEditor;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.util.Logger;

/**
 * Editor that adds the screen's Continue command while it holds exactly 4 characters and removes
 * it otherwise.
 */
final class AccessCodeEditor extends TextEditField {

    private final EnterCodeScreen screen;
    /**
     * Tracks whether Continue is currently added, so it is never added or removed twice.
     */
    private boolean continueAdded;


    AccessCodeEditor(EnterCodeScreen screen) {
        this.screen = screen;
        continueAdded = false;
    }

    public void inputAction(TextEditor editor, int actions) {
        super.inputAction(editor, actions);
        // If the content changes and the new content has 4 chars, add the
        // continue command to the form (if the Continue command is not
        // already added), else remove the continue command from the form.
        if ((actions & 1) > 0 || (actions & 2) > 0
                || (actions & 4) > 0) {

            Logger.log("INFO", "== EnterCodeScreen::inputAction()");
            ScreenCanvas f = this.getScreen();
            // Before the editor is attached to a screen nothing changes, and continueAdded stays
            // as it was.
            if (f != null) {
                if (this.getEditorContent().length() == 4) {
                    if (!continueAdded) {
                        Logger.log("INFO", "Add Continue");
                        f.addCommand(EnterCodeScreen.getContinueCommand(screen));
                        continueAdded = true;
                    }
                } else {
                    if (continueAdded) {
                        Logger.log("INFO", "Remove Continue");
                        f.removeCommand(EnterCodeScreen.getContinueCommand(screen));
                        continueAdded = false;
                    }
                }
            }
        }
    }

    /**
     * May be called from the SMS thread, so the command change is queued through callSerially; the
     * flag changes at once so later calls see the new state.
     */
    public void setTextAndNotify(String newContent) {
        super.setTextAndNotify(newContent);
        // If the new content has 4 chars, add the continue command
        // to the form (if the Continue command is not already added),
        // else remove the continue command from the form.
        ScreenCanvas f = this.getScreen();
        if (f != null) {
            if (this.getEditorContent().length() == 4) {
                if (!continueAdded) {
                    Logger.log("INFO", "Add Continue");
                    Viber.runSerially(
                            new AddContinueTask(this, f), "onEditComplete()",
                            "Unhandled Excpetion occured during add Command to Form in callSerially thread.", screen);
                    continueAdded = true;
                }
            } else {
                if (continueAdded) {
                    Logger.log("INFO", "Remove Continue");
                    Viber.runSerially(
                            new RemoveContinueTask(this, f), "onEditComplete()",
                            "Unhandled Excpetion occured during remove Command from Form in callSerially thread.", screen);
                    continueAdded = false;
                }
            }
        }
    }

    static EnterCodeScreen getScreen(AccessCodeEditor editor) {
        return editor.screen;
    }
}
