/*
 * Background task that fetches a group's info from the sync service. For each given number found
 * among the group's members, it stores that member entry in the unsaved-contacts store under its
 * number and schedules a group update for it in ContactManager. The store is saved once, after the
 * loop.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.util.BackgroundTask;

import java.util.Vector;

final class UnsavedInfoTask extends BackgroundTask {

    private final String groupId;
    private final Vector numbers;
    private final AddressBookSynchronizer synchronizer;

    UnsavedInfoTask(AddressBookSynchronizer synchronizer, String name, String description, Object url, String groupId, Vector numbers) {
        super(name, description, url);
        this.synchronizer = synchronizer;
        this.groupId = groupId;
        this.numbers = numbers;
    }

    public final void run() {
        try {
            GroupRecord group = AddressBookSynchronizer.getSyncService(synchronizer).getGroupInfo(groupId);
            for (int i = 0; i < numbers.size(); i++) {
                Object number = numbers.elementAt(i);

                // Vector.indexOf calls the given object's equals against each member; numbers that
                // are not found are skipped.
                int index = group.members.indexOf(number);
                if (index != -1) {
                    PhoneEntry m = (PhoneEntry) group.members.elementAt(index);

                    AddressBookSynchronizer.getUnsavedContactsStore(synchronizer).put(m.number, m);

                    ContactManager.getInstance().scheduleGroupUpdate(m.number);
                }
            }
            AddressBookSynchronizer.getUnsavedContactsStore(synchronizer).save();
        } catch (IllegalAccessException e) {
            AddressBookSynchronizer.log("getUnsavedUserInfo(): " + e);
        }
    }
}
