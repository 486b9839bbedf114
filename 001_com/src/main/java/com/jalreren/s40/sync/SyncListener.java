/*
 * Passes synchronizer events on to a ContactManager. A sync request schedules a refresh, number
 * registration changes update contact status, and a group refresh rebuilds that group's
 * ContactGroup from backend info and then notifies the manager's listeners.
 */
package com.jalreren.s40.sync;

public class SyncListener {

    private final ContactManager registry;

    public void onSyncRequested() {
        ContactManager.scheduleRefreshOf(registry, 1);
    }

    public void onNumberRegistered( PhoneNumber addr) {
        ContactManager.logInfo("onNumberRegistered(): " + addr);
        ContactManager.updateContactStatusOf(registry, null, addr, true);
    }

    public void onNumberUnregistered(PhoneNumber addr) {
        ContactManager.updateContactStatusOf(registry, null, addr, false);
    }

    /**
     * The id-only group acts as a search key, since ContactGroup.equals compares ids alone. The
     * remove, rebuild and re-add all happen under the groups vector's lock, so code that locks it
     * never sees the group missing. Listeners are notified after the lock is released.
     */
    public void onGroupRefreshed( String groupId) {
        ContactGroup newGroup = new ContactGroup(groupId);
        synchronized (ContactManager.getGroupsOf(registry)) {
            if (ContactManager.getGroupsOf(registry).contains(newGroup))
                ContactManager.getGroupsOf(registry).removeElement(newGroup);
            newGroup = new ContactGroup(ContactManager.getBackendOf(registry).getGroupInfo(groupId));
            ContactManager.getGroupsOf(registry).addElement(newGroup);
        }

        ContactManager.notifyListenersOf( registry, newGroup);
    }

    private SyncListener( ContactManager registry) {
        this.registry = registry;
    }

    // Package-level entry used by ContactManager.
    SyncListener(ContactManager registry, byte unused) {
        this(registry);
    }
}
