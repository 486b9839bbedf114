/*
 * PopupList listener that finds the position of the chosen item by scanning the list and reports
 * it to an IndexSelectListener. PopupMenu creates it by class name.
 */
package com.jalreren.s40.bubble;

import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;
import com.jalreren.s40.util.Logger;

public class y implements PopupListListener {
    private IndexSelectListener selectionListener = null;

    public final void setSelectionListener(IndexSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Linear search using equals, stopping at the first match. An item not found in the list
     * reports nothing. Any Throwable is rethrown as a RuntimeException carrying a description of
     * the error.
     */
    public void itemSelected(PopupList popupList, PopupListItem popupItem) {
        try {
            for (int i = 0; i < popupList.size(); i++) {
                if (popupItem.equals(popupList.getItem(i))) {
                    if (this.selectionListener != null) {
                        this.selectionListener.onIndexSelected(i);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            throw new RuntimeException(Logger.describeError(e, "PopupListElementListener", "itemSelected", "Unhandled Excpetion occured during item selected handle."));
        }
    }

    /**
     * Closing the list without a choice sends no callback, so the menu's listener hears nothing.
     */
    public void listDismissed(PopupList popupList) {
    }
}
