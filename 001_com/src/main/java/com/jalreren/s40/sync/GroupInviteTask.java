/*
 * Background task that wraps one phone number in a single-element Vector and hands it to
 * AddressBookSynchronizer.refreshGroups for its synchronizer, with false as the last argument.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.util.BackgroundTask;

import java.util.Vector;

final class GroupInviteTask extends BackgroundTask {

    private final String number;
    private final AddressBookSynchronizer synchronizer;

    GroupInviteTask(AddressBookSynchronizer synchronizer, String name, String text, Object url, String number) {
        super(name, text, url);
        this.synchronizer = synchronizer;
        this.number = number;
    }

    public final void run() {
        Vector v = new Vector(1);
        v.addElement(number);

        AddressBookSynchronizer.refreshGroups(synchronizer, v, false);
    }
}
