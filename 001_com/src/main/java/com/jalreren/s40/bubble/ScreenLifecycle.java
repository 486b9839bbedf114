/*
 * Contract for a screen that says whether it may be dismissed and can close itself.
 */
package com.jalreren.s40.bubble;

public interface ScreenLifecycle {
    boolean canDismiss();

    void close();
}
