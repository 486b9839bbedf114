/*
 * Callback that receives a toggle's new selected state after each press.
 */
package com.jalreren.s40.bubble;

public interface SwitchListener {
    void onStateChanged(final boolean p0);
}
