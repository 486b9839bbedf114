/*
 * Search field for the main screen that reruns the presenter's search whenever its content changes
 * and shows the results. On another editor action it requests focus if the list container exists
 * and lacks the no-results label.
 */
package com.jalreren.s40.chatlist;

import com.nokia.mid.ui.TextEditor;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.bubble.TextEditField;

import java.util.Vector;

/**
 * TextField subclass to intercept events on composing text.
 * 
 */
final class SearchTextEditor extends TextEditField {

    private String text;

    private final MainScreenView mainScreen;

    /**
     * Create a new instance of the search text editor.
     * 
     * @param screen the MainScreenView containing the elements data model
     */
    public SearchTextEditor(MainScreenView screen) {
        mainScreen = screen;
        // Starts empty so the first non-empty content counts as a change.
        text = "";
    }

    public final int prefHeight() {
        return super.prefHeight();
    }

    public final void inputAction(TextEditor editor, int action) {
        super.inputAction(editor, action);
        // Actions with bit 1, 2 or 4 set count as content changes; an action with bit 8 and none
        // of these reaches the focus branch.
        if (((action & 1) > 0) || ((action & 2) > 0) || ((action & 4) > 0)) {
            try {
                final String search = getEditorContent();
                // Skips the search when the content equals the last searched text, so repeated
                // events do not repeat the search.
                if (!search.equals(text) == true) {
                    text = search;
                    Vector results = MainScreenView.presenterOf(mainScreen).search(text);
                    mainScreen.showResults(results);
                }
            } catch (Exception ex) {
                // Search errors are ignored
            }
        } else if ((action & 8) > 0) {
            if (MainScreenView.listContainerOf(mainScreen) != null && MainScreenView.listContainerOf(mainScreen).contains(MainScreenView.noResultsLabelOf(mainScreen)) == false) {
                this.requestFocus();
            }
        }
    }

    public final void onAction(ActionEvent ae) {
    }

}
