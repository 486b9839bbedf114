/*
 * Timer task that starts a new ResyncThread on every run, so the resync work runs off the timer
 * thread. getSynchronizer hands the owning synchronizer to that thread.
 */
package com.jalreren.s40.sync;

import java.util.TimerTask;

final class ResyncTask extends TimerTask {

    private final AddressBookSynchronizer synchronizer;

    ResyncTask(AddressBookSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public final void run() {
        ResyncThread thread = new ResyncThread(this);
        thread.start();
    }

    static AddressBookSynchronizer getSynchronizer(ResyncTask _this) {
        return _this.synchronizer;
    }
}
