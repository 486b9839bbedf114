package com.jalreren.s40.sync;

/**
 * Background thread that processes queued contact refresh requests.
 */
final class ContactRefreshThread extends Thread {

	private final ContactManager manager;

	ContactRefreshThread(final ContactManager manager) {
		this.manager = manager;
	}

	public void run() {
		try {
			ContactManager.runRefreshLoop(manager);
		}catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
