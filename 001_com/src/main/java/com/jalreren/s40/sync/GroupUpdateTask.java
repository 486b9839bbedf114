/*
 * Runs after a number is saved to the phone book; addToContacts submits it through
 * scheduleGroupUpdate. It tells the manager's observer to refresh each group with a member whose
 * first registered number is exactly that number.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.util.BackgroundTask;

import java.util.Vector;

/**
 * Notifies the observer about every group that contains the given number.
 */
final class GroupUpdateTask extends BackgroundTask {
	private final String number;
	private final ContactManager manager;
	
	GroupUpdateTask(ContactManager manager, String name, String value,
			Object objectRef, String number) {
		super(name, value, objectRef);
		this.manager = manager;

		this.number = number;
	}

	public final void run() {
		// Possibility for group update
		synchronized (ContactManager.getGroupsOf(manager)) {
			for (int i = 0; i < ContactManager.getGroupsOf(manager).size(); i++) {
				ContactGroup g = (ContactGroup) ContactManager.getGroupsOf(
						manager).elementAt(i);

				Vector members = g.getMembers();
				boolean found = false;
				for (int j = 0; j < members.size(); j++) {
					ViberContact member = (ViberContact) members.elementAt(j);
					// This is exact string equality, not numbersMatch.
					if (member.getFirstRegisteredNumber().equals(number)) {
						found = true;
						break;
					}
				}

				if (found) {
					ContactManager.getObserverOf(manager).onGroupRefreshed(
							g.getGroupId());
				}
			}
		}
	}
}
