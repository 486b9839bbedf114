package com.jalreren.s40.api;

import java.util.Hashtable;

/**
 * Task sending a group token with its group id.
 * 
 */
final class GroupTokenTask implements Task {

	private final ViberApiImpl owner;
	private String token = null;
	private long time = 0;
	private String groupId = "";
	private Hashtable params = new Hashtable();

	/**
	 * Constructor.
	 * 
	 * @param ow
	 *            owner
	 * @param t
	 *            last token
	 * @param c
	 *            creation time for this task
	 * @param id
	 *            group id
	 * 
	 */
	protected GroupTokenTask(ViberApiImpl ow, String t, long c, String id) {
		owner = ow;
		token = t;
		time = c;
		groupId = id;
	}

	/**
	 * params is rebuilt on every run. Hashtable rejects null values, so a null group id or token
	 * throws here. Success queues code 16 with the token; failure queues code 15 with the token,
	 * time and params.
	 */
	public void run() {
		params = new Hashtable(2);
		params.put("group_id", groupId);
		params.put("last_token", token);

		boolean done = ViberApiImpl.postConfirmation(owner,
				ApiUrls.GROUP_STATE_READ_URL, token, params);
		if (done)
			ViberApiImpl.getMessageStore(owner).enqueue(
					ContentMessage.createWithString(16, token));
		else
			ViberApiImpl.getMessageStore(owner).enqueue(
					ContentMessage.createWithParams(15, token, time, params));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void cancel() {
		ViberApiImpl.getMessageStore(owner).enqueue(
				ContentMessage.createWithParams(15, token, time, params));
	}

	/**
	 * Equality is by token only. A task whose token is null equals no task, itself included.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o instanceof GroupTokenTask) {
				GroupTokenTask next = (GroupTokenTask) o;

				if (next.token != null) {
					result = next.token.equals(token);
				}
			}
		}
		return result;
	}
}
