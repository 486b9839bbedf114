/*
 * Turns content notifications into changes on an AddressBookSynchronizer. Join and leave notices
 * and photo info change a number's registration. An incomplete message either registers an unknown
 * one-to-one sender or creates its group. Group notifications edit the GroupRecord in the
 * synchronizer's groups store, save the store, tell every SyncListener the group was refreshed,
 * and then send a group message for the notification's key. The private constructor is reached
 * through the package constructor, which ignores its byte.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.api.ContentListenerAdapter;
import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ContactLeaveNotification;

final class NotificationHandler extends ContentListenerAdapter {

    private final AddressBookSynchronizer synchronizer;

    private NotificationHandler(AddressBookSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /**
     * Type 2 is handled as a leave notice and type 1 as a join notice; other types are ignored.
     * The number serves as both name and number of the PhoneNumber, which prefixes "+" when it is
     * missing.
     */
    public final void onFileInfo(ViberNotification info) {
        AddressBookSynchronizer.log("onNotificationReceived()");
        if (info != null) {
            switch (info.getType()) {
                case 2: {
                    String number = ((ContactLeaveNotification) info).getPhoneNumber();
                    AddressBookSynchronizer.changeRegistration(
                            synchronizer,
                            new PhoneNumber(number, number),
                            false);
                    break;
                }

                case 1: {
                    String number = ((ContactJoinNotification) info).getPhoneNumber();
                    AddressBookSynchronizer.changeRegistration(
                            synchronizer,
                            new PhoneNumber(number, number),
                            true);
                    break;
                }
            }
        }
    }

    /**
     * Only incomplete messages are handled. Group type 0 treats the group key as the sender's
     * number and registers it only if it is non-empty and not already known; any other group type
     * goes to createGroup.
     */
    public final void onNodeFetched(Message info) {
        if (info != null) {
            if (!info.isComplete()) {
                if (info.getGroupType() == 0) {
                    String number = info.getGroupKey();
                    if (number != null
                            && number.length() > 0
                            && !AddressBookSynchronizer.isNumberKnown(synchronizer, number)) {
                        AddressBookSynchronizer.changeRegistration(
                                synchronizer,
                                new PhoneNumber(number, number),
                                true);
                    }
                } else {
                    // Handle new group creation if necessary.
                    createGroup(info.getGroupId());
                }
            }
        }
    }

    /**
     * A null address is ignored; otherwise the number is marked registered.
     */
    public final void onPhotoInfo(PhoneNumber addr) {
        if (addr != null) {
            AddressBookSynchronizer.changeRegistration(synchronizer, addr, true);
        }
    }

    /**
     * Returns early if the store already holds the group. Otherwise it fetches the group, stores
     * and saves it, then checks its members with false. Any exception is printed and logged, not
     * rethrown, so a later notification for the same id tries again if the put did not happen.
     */
    private void createGroup(String groupId) {
        try {
            if (AddressBookSynchronizer.getGroupsStore(synchronizer).get(groupId) != null)
                return; // Group is already there
            GroupRecord group = AddressBookSynchronizer.getSyncService(synchronizer).getGroupInfo(groupId);
            AddressBookSynchronizer.log("createNewGroup(): " + groupId);
            AddressBookSynchronizer.getGroupsStore(synchronizer).put(groupId, group);
            AddressBookSynchronizer.getGroupsStore(synchronizer).save();
            AddressBookSynchronizer.log("createNewGroup(): gr: " + AddressBookSynchronizer.getGroupsStore(synchronizer).get(groupId));
            AddressBookSynchronizer.checkGroupMembers(synchronizer, group, false);
        } catch (Exception e) {
            e.printStackTrace();
            AddressBookSynchronizer.log("createNewGroup(): " + e);
        }
    }

    /**
     * The store work runs only if the group is already stored or the status is 1. Type 0 renames
     * in memory, type 1 with status 1 creates the group, type 1 otherwise adds a member, and type
     * 2 removes one.
     */
    public final void onItemInfo(GroupNotification notification) {
        AddressBookSynchronizer.log("onGroupChanged()");
        try {
            if (AddressBookSynchronizer.getGroupsStore(synchronizer).get(notification.getGroupId()) != null
                    || notification.getStatus() == 1) {
                switch (notification.getType()) {
                    case 0: {
                        ((GroupRecord) AddressBookSynchronizer.getGroupsStore(synchronizer).get(notification.getGroupId())).name = notification.getTitle();
                        break;
                    }
                    case 1: {
                        if (notification.getStatus() == 1) {
                            createGroup(notification.getGroupId());
                        } else {
                            GroupRecord gr = (GroupRecord) AddressBookSynchronizer.getGroupsStore(synchronizer).get(notification.getGroupId());
                            // Membership uses the elements' equals, so a member already present is
                            // neither added again nor rechecked.
                            if (!gr.members.contains(notification.toMessage())) {
                                gr.members.addElement(notification.toMessage());
                                AddressBookSynchronizer.checkGroupMembers(synchronizer, gr, true);
                            }
                        }
                        break;
                    }
                    case 2: {
                        ((GroupRecord) AddressBookSynchronizer.getGroupsStore(synchronizer).get(notification.getGroupId())).members.removeElement(notification.toMessage());
                        break;
                    }
                }
                // Saved after every handled type, including types that match no case, and before
                // listeners are told.
                AddressBookSynchronizer.getGroupsStore(synchronizer).save();
                for (int i = 0; i < AddressBookSynchronizer.getListeners(synchronizer).size(); i++) {
                    ((SyncListener) AddressBookSynchronizer.getListeners(synchronizer).elementAt(i)).onGroupRefreshed(notification.getGroupId());
                }
            }
            // Runs for every notification, including those that skipped the store update. Only
            // IllegalAccessException is caught here.
            AddressBookSynchronizer.getSyncService(synchronizer).sendGroupMessage(notification.getGroupId(), notification.getMessageKey());
        } catch (IllegalAccessException e) {
            AddressBookSynchronizer.log("onGroupChanged(): " + e);
        }
    }

    // Package-level entry used by AddressBookSynchronizer.
    NotificationHandler(AddressBookSynchronizer synchronizer, byte unused) {
        this(synchronizer);
    }
}
