/*
 * Holder for a header's type, name and time plus a table of extra values. The group id and peer
 * number are read from that table under the keys group_id and peer_number. A null table makes
 * those two getters throw NullPointerException.
 */
package com.jalreren.s40.data;

import java.util.Hashtable;

final class MessageHeader {
	private String name;

	private int type;

	private long time;

	private Hashtable data = new Hashtable();

	protected MessageHeader(int msgType, String msgName, long msgTime,
			Hashtable msgData) {
		type = msgType;
		name = msgName;
		time = msgTime;
		data = msgData;
	}

	protected final String getGroupId() {
		return (String) data.get("group_id");
	}

	protected final String getPeerNumber() {
		return (String) data.get("peer_number");
	}

	protected final int getType() {
		return type;
	}

	protected final String getName() {
		return name;
	}

	protected final long getTime() {
		return time;
	}
}
