/*
 * Checked exception holding an integer reason code, thrown by the push service operations;
 * toString prints it as NotificationException[reason=N,msg=...].
 */
package com.melvirex.notification;

public final class NotificationException extends Exception {
	private final int reason;

	private NotificationException(int reason, String message) {
		super((String) null);
		// The check runs before the field is set, so a code outside 0..18, such as 19, makes
		// construction fail with IllegalArgumentException.
		if (reason < 0 || reason > 18) {
			throw new IllegalArgumentException(
					"NotificationException: Illegal reason: " + reason);
		}
		this.reason = reason;
	}

	public NotificationException(int reason) {
		this(reason, null);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("NotificationException[");
		sb.append("reason=").append(reason).append(",");
		sb.append("msg=").append(getMessage());
		sb.append(']');
		return sb.toString();
	}
}
