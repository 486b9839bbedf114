package com.jalreren.s40.sync;

/** Adapter for ContactListener to override only required methods. */
public abstract class ContactListenerAdapter implements ContactListener {
    public void onContactChanged(Contact c) {}
    public void onSyncStarted() {}
    public void onSyncFinished() {}
}
