package com.jalreren.s40.sync;

/** Adapter for ContactListener to override only required methods. */
public abstract class ContactListenerAdapter implements ContactListener {
    public void onContactChanged(Contact c) {}
    public void onSyncStarted() {}
    /**
     * Declared final, so subclasses cannot hook the end of a sync through this adapter; every
     * other callback is an empty default.
     */
    public final void onSyncFinished() {}
}
