/*
 * Holds a shared AddressBookSynchronizer that the static initializer creates.
 */
package com.jalreren.s40.sync;

final class SyncHolder {

    public static AddressBookSynchronizer synchronizer;

    static {
        synchronizer = new AddressBookSynchronizer((byte) 0);
    }
}
