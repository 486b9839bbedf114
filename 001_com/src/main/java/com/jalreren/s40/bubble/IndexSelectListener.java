/*
 * Callback that receives the zero-based position of a selected entry.
 */
package com.jalreren.s40.bubble;

public interface IndexSelectListener {
    void onIndexSelected(int i);
}
