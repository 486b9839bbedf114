/*
 * Thread that runs AddressBookSynchronizer.checkNumber for one number off the caller's thread. Any
 * Throwable is rethrown as a RuntimeException whose message Logger.describeError builds, which
 * ends the thread.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.util.Logger;

final class NumberCheckThread extends Thread {

    private final AddressBookSynchronizer synchronizer;
    private final String number;

    NumberCheckThread(AddressBookSynchronizer synchronizer, String number) {
        this.synchronizer = synchronizer;
        this.number = number;
    }

    public final void run() {
        try {
            AddressBookSynchronizer.checkNumber(synchronizer, number);
        } catch (Throwable t) {
            throw new RuntimeException(Logger.describeError(t, "ViberSynchronizer", "isRegisteredNumber()",
                    "Unhandled Excpetion occured during run checkNumber(phoneNumber)"));
        }
    }
}
