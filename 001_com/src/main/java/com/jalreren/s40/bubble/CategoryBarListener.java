/*
 * Forwards category bar selections to the manager, ignoring the -1 index.
 */
package com.jalreren.s40.bubble;

final class CategoryBarListener implements IndexSelectListener
{
    public final void onIndexSelected(final int n) {
        if (n != -1) {
            CategoryBarManager.dispatchSelected(n);
        }
    }
}
