/*
 * Callback for a changed contact and for the start and end of a sync run.
 */
package com.jalreren.s40.sync;

public interface ContactListener {

    public void onContactChanged(Contact contact);

    public void onSyncStarted();

    public void onSyncFinished();
}
