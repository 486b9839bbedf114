/*
 * Callback that hands a single int value to its implementer.
 */
package com.ui.listeners;

public interface IntListener {

    void onValue(int value);
}
