/*
 * Background thread that hands its vector of messages to ContactManager.saveGroups; the owner
 * argument is not stored, and failures only print a stack trace.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.ContactManager;

import java.util.Vector;

final class SendThread extends Thread {
	private final Vector messages;

	SendThread(DataManager owner, Vector messages) {
		this.messages = messages;
	}

	public final void run() {
		try {
			ContactManager.getInstance().saveGroups(messages);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
