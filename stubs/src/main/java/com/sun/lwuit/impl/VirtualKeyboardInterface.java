/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.impl;

/** An on-screen keyboard; this stand-in has none, the app only sets it to null. */
public interface VirtualKeyboardInterface {
}
