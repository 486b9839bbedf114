package com.jalreren.s40.api;

/**
 * Task sending a request for a number and queueing the outcome.
 * 
 * @see HttpRequest
 * 
 */
final class NumberCheckTask implements Task {
	private final ViberApiImpl owner;
	private String number = null;
	private long time = 0;

	/**
	 * Constructor.
	 * 
	 * @param ow
	 *            owner
	 * @param num
	 *            number sent with the request
	 * @param ct
	 *            creation time for this task
	 * 
	 */
	protected NumberCheckTask(ViberApiImpl ow, String num, long ct) {
		owner = ow;
		number = num;
		time = ct;
	}

	/**
	 * On success, code 4 with the number is queued. On failure, code 5 with the number and the
	 * creation time is queued, the same message cancel sends.
	 */
	public void run() {
		boolean done = ViberApiImpl.postPlainConfirmation(owner,
				ApiUrls.MESSAGE_DELIVERED_ACK_URL, number);
		if (done)
			ViberApiImpl.getMessageStore(owner).enqueue(
					ContentMessage.createWithString(4, number));
		else
			ViberApiImpl.getMessageStore(owner).enqueue(
					ContentMessage.createWithName(5, number, time));
		return;
	}

	/**
	 * Forward cancel state call to the notification queue.
	 *
	 */
	public void cancel() {
		ViberApiImpl.getMessageStore(owner).enqueue(
				ContentMessage.createWithName(5, number, time));
		return;
	}

	/**
	 * Checks if a task points to the same number
	 *
	 * @param o - the object to compare this instance to
	 * @return true if the object points to the same instance
	 *
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o instanceof NumberCheckTask) {
				NumberCheckTask next = (NumberCheckTask) o;

				if (next.number != null) {
					result = next.number.equals(this.number);
				}
			}
		}
		return result;
	}
}
