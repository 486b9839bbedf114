/*
 * Relays category-bar selections to an IndexSelectListener, but ignores any selection that comes
 * less than 500 ms after the last accepted one.
 */
package com.jalreren.s40.bubble;

import com.nokia.mid.ui.CategoryBar;
import com.nokia.mid.ui.ElementListener;

public class CategoryBarListener2 implements ElementListener {
    private IndexSelectListener selectionListener = null;
    /**
     * Static, so every instance of this listener shares one 500 ms window.
     */
    private static long lastSelectTime = 0;

    public final void setSelectionListener(IndexSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void notifyElementSelected(CategoryBar categoryBar, int index) {
        try {
            // Zero means nothing has been accepted yet. For example, after a tap at 1000 ms, a tap
            // at 1200 ms is dropped and one at 1500 ms passes. The time is recorded even when no
            // listener is set.
            if (lastSelectTime == 0 || System.currentTimeMillis() - lastSelectTime >= 500) {
                lastSelectTime = System.currentTimeMillis();
                if (this.selectionListener != null) {
                    this.selectionListener.onIndexSelected(index);
                }
            }
        } catch (Throwable e) {
        }
    }
}
