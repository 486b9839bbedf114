/*
 * Thread that asks the synchronizer to report any address-book change. Then, holding the
 * synchronizer's lock, it cancels the synchronizer's retry timer and sets that field to null. Any
 * Throwable is rethrown as a RuntimeException with a message from Logger.describeError.
 */
package com.jalreren.s40.sync;

import java.util.Timer;

import com.jalreren.s40.util.Logger;

final class ResyncThread extends Thread {

    private final ResyncTask task;

    ResyncThread(ResyncTask task) {
        this.task = task;
    }

    public final void run() {
        try {
            AddressBookSynchronizer.notifyIfAddressBookChanged(ResyncTask.getSynchronizer(task));

            synchronized (ResyncTask.getSynchronizer(task)) {
                AddressBookSynchronizer.getRetryTimer(ResyncTask.getSynchronizer(task)).cancel();
                AddressBookSynchronizer.setRetryTimer(ResyncTask.getSynchronizer(task), (Timer) null);
            }
        } catch (Throwable t) {
            throw new RuntimeException(Logger.describeError(t, "ViberSynchronizer", "scheduleResync()",
                    "Unhandled Excpetion occured during run TimerTask."));
        }
    }
}
