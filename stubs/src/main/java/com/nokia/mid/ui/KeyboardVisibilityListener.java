/*
 * Stand-in for the phone's com.nokia.mid.ui.KeyboardVisibilityListener (Nokia UI API): told when
 * the on-screen keyboard opens or closes. MicroEmulator has no on-screen keyboard (text comes from
 * the computer's keyboard): the app only names the type.
 */
package com.nokia.mid.ui;

public interface KeyboardVisibilityListener {
}
