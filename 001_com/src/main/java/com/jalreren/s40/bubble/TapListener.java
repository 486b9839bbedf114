/*
 * Callback run when a tap-enabled panel is pressed, instead of normal press handling.
 */
package com.jalreren.s40.bubble;

public interface TapListener
{
    void onTap();
}
