/*
 * Represents a chat group as a Contact whose members are resolved contacts. The GroupRecord
 * constructor looks up each member's number through ContactManager and keeps the contacts it
 * finds. If any number has no contact yet, it asks the shared synchronizer to schedule an update
 * of the group. Renaming goes to the remote API first, and only on success updates the stored
 * GroupRecord through the synchronizer. The number-related Contact methods return null,
 * getFirstRegisteredNumber returns the group id, and equality depends on the group id alone.
 */
package com.jalreren.s40.sync;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.util.Logger;

public final class ContactGroup implements Contact {

    /**
     * These defaults stay in place when only the id constructor is used: the name is "Group",
     * there are no members and there is no photo.
     */
    private String groupId = "group-id-0";
    private Vector members = new Vector(0);
    private String name = "Group";
    private Image photo = null;
    private String photoUrl = null;

    public final String getName() {
        return name;
    }

    public final Image getPhoto() {
        return photo;
    }

    public final void setPhoto(Image photo) {
        this.photo = photo;
    }

    public final String[] getPhoneNumbers() {
        return null;
    }

    public final Vector getRegisteredNumbers() {
        return null;
    }

    public final Vector getUnregisteredNumbers() {
        return null;
    }

    /**
     * Duplicates are skipped by Vector.contains, which relies on the member contact's own equals.
     */
    protected final void addMember(ViberContact contact) {
        if (!members.contains(contact)) {
            String msg = "updateParticipant(): " + contact;
            Logger.log("INFO", "ViberGroupContacts: " + msg);
            members.addElement(contact);
        }
    }

    /**
     * Returns false and changes nothing if the remote call fails. On success the stored record
     * takes newName even when it is null or empty, but the local name then keeps its old value.
     */
    public final boolean renameGroup(String newName) {
        boolean renamed = false;

        if (ViberApiImpl.getInstance().renameGroup(groupId, newName)) {
            GroupRecord group = SyncHolder.synchronizer.getGroupInfo(groupId);
            group.name = newName;
            if (newName != null && newName.length() > 0)
                name = newName;
            SyncHolder.synchronizer.changeGroup(group);

            renamed = true;
        }

        return renamed;
    }

    /**
     * Returns a new Vector that holds the same contact objects, so callers can add or remove
     * entries without changing the group.
     */
    public final Vector getMembers() {
        Vector res = new Vector(members.size());

        for (int i = 0; i < members.size(); i++) {
            res.addElement(members.elementAt(i));
        }

        return res;
    }

    public final String getGroupId() {
        return groupId;
    }

    /**
     * Ids match case-insensitively, so "ABC" equals "abc", and an id-only instance can find and
     * remove a fully built one.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ContactGroup && ((ContactGroup) obj).groupId.equalsIgnoreCase(groupId))
            return true;
        return false;
    }

    public final String getSortName() {
        return name;
    }

    public final String getFirstRegisteredNumber() {
        return groupId;
    }

    /**
     * Only the first member equal to newMember gets the new photo; if no member matches, nothing
     * changes.
     */
    public final void updateMember(Contact newMember) {
        for (int i = 0; i < members.size(); i++) {
            Contact contact = (Contact) members.elementAt(i);
            if (contact.equals(newMember)) {
                contact.setPhoto(newMember.getPhoto());
                return;
            }
        }
    }

    protected ContactGroup(GroupRecord group) {
        groupId = group.id;
        name = group.name;

        ContactManager manager = ContactManager.getInstance();
        members = new Vector();
        boolean uninitiliazed = false;
        for (int i = 0; i < group.members.size(); i++) {
            PhoneEntry number = (PhoneEntry) group.members.elementAt(i);
            ViberContact contact = (ViberContact) manager.findContact(number.number, true);
            if (contact != null)
                members.addElement(contact);
            else
                uninitiliazed = true;
        }
        // The update is scheduled once, after the loop, however many member numbers had no
        // contact.
        if (uninitiliazed)
            SyncHolder.synchronizer.scheduleToUpdate(group.id);
    }

    protected ContactGroup(String newGroupId) {
        this.groupId = newGroupId;
    }

    public final void setLookupKey(String lookupKey) {
    }

    public final String getLookupKey() {
        return null;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
