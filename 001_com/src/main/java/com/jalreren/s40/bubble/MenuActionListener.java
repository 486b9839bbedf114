package com.jalreren.s40.bubble;

import com.ui.listeners.ActionListener;
import com.b.a.textfield.ListComponent;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.Viber;

/**
 * Forwards list actions from the non-touch menu when they come from the current list, and its items'
 * commands.
 */
final class MenuActionListener implements ActionListener {
    private final PopupMenu menu;

    MenuActionListener(PopupMenu menu) {
        this.menu = menu;
    }

    public final void onAction(ActionEvent event) {
        // The menu's alert offers each item as a command of the item's text.
        if (event.getCommand() != null && PopupMenu.getListener(this.menu) != null
                && PopupMenu.getItems(this.menu).contains(event.getCommand().getLabel())) {
            PopupMenu.getListener(this.menu).onItemSelected(event.getCommand().getLabel());
        } else if (event.getSource() != null && event.getSource().equals(PopupMenu.getForm(this.menu)) && PopupMenu.getListener(this.menu) != null) {
            // On touch devices only actions while the pointer is down count, so scrolling
            // highlight changes do not select.
            if (!Viber.isTouchScreenDevice() || PopupMenu.isPressed(this.menu)) {
                ListComponent list = (ListComponent) event.getSource();
                // Index is bounds-checked; -1 means no selection.
                if (list.getSelectedIndex() >= 0 && list.getSelectedIndex() < PopupMenu.getItems(this.menu).size()) {
                    PopupMenu.getListener(this.menu).onItemSelected(PopupMenu.getItems(this.menu).elementAt(list.getSelectedIndex()).toString());
                }
            }
        }
    }
}
