/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.animations;

/** A screen or component transition; in this stand-in every transition is immediate. */
public abstract class Transition {
}
