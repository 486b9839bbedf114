/*
 * Runnable that calls AddressBookSynchronizer.checkUnsavedNumbersToSave for its synchronizer. Any
 * Throwable is rethrown as a RuntimeException whose message comes from Logger.describeError.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.util.Logger;

final class SyncRunnable implements Runnable {

    private final AddressBookSynchronizer synchronizer;

    SyncRunnable(AddressBookSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public final void run() {
        try {
            AddressBookSynchronizer.checkUnsavedNumbersToSave(synchronizer);
        } catch (Throwable t) {
            throw new RuntimeException(Logger.describeError(t, "ViberSynchronizer",
                    "contactListChanged()",
                    "Unhandled Excpetion occured during run checkUnsavedNumbersToSave() "
                    + "in callSearially thread."));
        }
    }
}
