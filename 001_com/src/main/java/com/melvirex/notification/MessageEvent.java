/*
 * Read-only view of one received push message: origin, sender, time and payload.
 */
package com.melvirex.notification;

import java.util.Date;

public interface MessageEvent {

	String getFrom();

	MessagePayload getPayload();

	String getSender();

	Date getTimestamp();

}
