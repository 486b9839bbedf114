/*
 * Orders FileInfo objects by time, larger times first, for the notifications list; the owner
 * argument is not stored.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.ObjectComparator;

final class NotificationComparator implements ObjectComparator {
	NotificationComparator(NotificationsStorage owner) {

	}

	public final int compare(Object first, Object second) {
		int result = 0;

		if (first != null && second != null) {
			FileInfo one = (FileInfo) first;
			FileInfo two = (FileInfo) second;

			// Times 100 and 200 give a difference of -100, so the result is 1 and the entry with
			// time 200 sorts first.
			long diff = one.getTime() - two.getTime();

			// newest first
			if (diff < 0) {
				result = 1;
			} else if (diff > 0) {
				result = -1;
			}
		} else {
			// A null on either side throws ClassCastException instead of producing an ordering.
			throw new ClassCastException();
		}
		return result;
	}
}
