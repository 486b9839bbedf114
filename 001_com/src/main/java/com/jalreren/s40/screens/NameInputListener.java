package com.jalreren.s40.screens;

import com.nokia.mid.ui.TextEditor;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.util.Logger;

/**
 * Search field of the country list; refreshes the list whenever its text changes.
 */
final class NameInputListener extends TextEditField {

    private final ChooseCountryScreen owner;

    private String                    lastText = "";

    public NameInputListener(final ChooseCountryScreen owner) {
        this.owner = owner;
    }

    private void updateList() {
        Logger.log("INFO", "updateList");
        owner.refreshList(owner.searchCountries(lastText));
    }

    public void onAction(final ActionEvent callerComponent) {

    }

    /**
     * Lets the editor process the event first, then refreshes the list only when the text really
     * changed.
     */
    public void inputAction(TextEditor editor, int action) {
        super.inputAction(editor, action);

        // only the action bits 1, 2 and 4 refresh the list
        if ((action & 1) <= 0 && (action & 2) <= 0 && (action & 4) <= 0) {
            // Action bit 8 while the list shows results (no "no results" placeholder) only touches
            // the screen, then returns with no refresh.
            if ((action & 8) > 0
                    && !ChooseCountryScreen.getSearchList(owner).contains(
                            ChooseCountryScreen.getNoResultsItem(owner))) {
                getScreen();
            }
            return;
        }
        try {
            String newText = getEditorContent();
            // Skipping unchanged text avoids filtering the list again for events that did not edit
            // the text.
            if (!newText.equals(lastText)) {
                // An emptied field drops focus before the full list is shown.
                if (newText.length() == 0) {
                    owner.setFocusedItem(null);
                }
                lastText = newText;
                updateList();
            }
        } catch (Exception e) {
            // the list stays as it is
        }
    }

}
