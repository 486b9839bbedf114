/*
 * Lazily created singleton that keeps pending FileInfo notifications in a comparator-sorted vector
 * and mirrors them as CodeEntry records in a private file. The constructor reads the file and
 * loadRecords turns its code-0 records into notifications. Each mutator updates both collections
 * under one lock and then rewrites the whole file through saveRecords.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.ItemList;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.SortedVector;

import java.util.Vector;

/**
 * The notifications storage.
 */
class NotificationsStorage {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile NotificationsStorage instance = null;

	/** the notifications records */
	private Vector records = null;

	/**
	 * Protect the time records
	 */
	private Object lock = new Object();

	/** pending notifications */
	private SortedVector pendingNotifications = new SortedVector();

	private String storageFile;

	private NotificationsStorage() {
		Logger.log("INFO", "NotificationsStorage()");
		// Ordering comes from the time comparator; every change below calls resort() explicitly.
		pendingNotifications.setSorted(false);
		pendingNotifications.setComparator(new NotificationComparator(this));

		StringBuffer filebuilder = new StringBuffer();
		filebuilder.append(System.getProperty("fileconn.dir.private"));
		
		// The file path is the private directory property followed by this fixed number appended
		// as decimal digits.
		filebuilder.append(3932490684557408340L);
		storageFile = filebuilder.toString();

		try {
			Vector lines = FileUtils.readLines(storageFile, false);

			if (lines != null && lines.size() > 0) {
				records = lines;

				loadRecords();
			}
		} catch (Exception e) {
			Logger.log("INFO", "NotificationsStorage: error: " + e.toString());
		}

		// When the file is missing, empty or unreadable, an empty record list is written out so
		// that later saves have a file to replace.
		if (records == null) {
			records = new ItemList(1).getItems();

			try {
				saveRecords();
			} catch (Exception e) {
				Logger.log("INFO",
						"NotificationsStorage: failed to init storage: " + e);
			}
		}
	}

	public static NotificationsStorage getInstance() {
		if (instance == null) {
			synchronized (NotificationsStorage.class) {
				if (instance == null) {
					instance = new NotificationsStorage();
				}
			}
		}

		return instance;
	}

	/**
	 * Only records with code 0 become notifications. A record that fails to cast or parse is
	 * logged and skipped, and the list is sorted once after the whole load.
	 */
	private void loadRecords() {
		synchronized (lock) {
			if (records != null) {
				int size = records.size();

				for (int i = 0; i < size; ++i) {
					CodeEntry rec = null;

					try {
						rec = (CodeEntry) records.elementAt(i);

						switch (rec.getCode()) {
						case 0: {
							FileInfo notification = FileInfo.parse(rec);

							if (notification != null) {
								pendingNotifications.addElement(notification);
							}
							break;
						}

						default:
							break;
						}
					} catch (Exception e) {
						Logger.log("INFO",
								"NotificationsStorage: parseData: "
										+ e.toString());
					}
				}
				pendingNotifications.resort();
			}
		}
	}

	/**
	 * Writes the full record list on every call; write errors are only logged, so the in-memory
	 * state can run ahead of the file.
	 */
	private void saveRecords() {
		synchronized (lock) {
			try {
				FileUtils.writeLines(storageFile, records);
			} catch (Exception e) {
				Logger.log("INFO",
						"NotificationsStorage: save: " + e.toString());
			}
		}
	}

	/**
	 * Ignored notifications are dropped. If a pending entry matches and has the same type, the new
	 * one is not added to the pending list. If the match has a different type, it is replaced. The
	 * new record is appended to the file list whenever toEntry returns one.
	 */
	public final void addNotification(FileInfo notification) {
		if (notification != null) {
			synchronized (lock) {
				if (notification.isIgnored()) {
					return;
				}

				FileInfo last = null;
				int size = pendingNotifications.size();

				for (int i = 0; i < size; ++i) {
					last = (FileInfo) pendingNotifications.elementAt(i);

					if (notification.matches(last)) {
						if (last.getType() != notification.getType()) {
							pendingNotifications.removeElementAt(i);
							last = null;
						}
						break;
					}
					// Clearing last on every non-matching step leaves it non-null after the loop
					// only for a same-type match.
					last = null;
				}

				if (last == null) {
					// Inserted at the front, then resort() moves it to its time-ordered position.
					pendingNotifications.insertElementAt(notification, 0);
				}
				pendingNotifications.resort();

				CodeEntry rec = notification.toEntry(0);

				if (rec != null && records != null) {
					records.addElement(rec);
					saveRecords();
				}
			}
		}
	}

	/**
	 * The file is rewritten only when the notification was actually pending.
	 */
	public final void removeNotification(FileInfo notification) {
		if (notification != null) {
			synchronized (lock) {
				if (pendingNotifications.removeElement(notification)
						&& records != null) {
					records.removeElement(notification.getEntry());
					saveRecords();
				}
			}
		}
	}

	/**
	 * Removes every type-1 entry whose number ContactManager treats as the same as the given one.
	 * Returns true only when at least one record was removed from the file list, and saves once at
	 * the end.
	 */
	private boolean removeMatching(String number) {
		boolean result = false;

		if (number != null && number.length() != 0) {
			synchronized (lock) {
				for (int i = 0; i < pendingNotifications.size();) {
					FileInfo info = (FileInfo) pendingNotifications
							.elementAt(i);

					if (info.getType() == 1) {
						DirectNotification dnotify = (DirectNotification) info;

						if (ContactManager.isSameNumber(dnotify.getNumber(), number)) {
							pendingNotifications.removeElement(info);

							if (records != null) {
								records.removeElement(info.getEntry());
								result = true;
							}
							// The index is not advanced after a removal because the next element
							// has shifted into position i.
							continue;
						}
					}
					++i;
				}

				if (result) {
					saveRecords();
				}
			}
		}
		return result;
	}

	/**
	 * Returns false, and leaves the file untouched, when nothing is pending.
	 */
	public final boolean clearAll() {
		boolean result = false;
		synchronized (lock) {
			if (!pendingNotifications.isEmpty()) {
				pendingNotifications.removeAllElements();

				if (records != null) {
					records.removeAllElements();
					saveRecords();
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate without holding it while other
	 * threads change the list.
	 */
	public final FileInfo[] getNotifications() {
		FileInfo[] result = null;
		synchronized (lock) {
			result = new FileInfo[pendingNotifications.size()];
			pendingNotifications.copyInto(result);
		}

		return result;
	}
	
	public final boolean removeByKey(String number) {
		return removeMatching(number);
	}

	/**
	 * Returns the first type-0 entry in sorted order, which is the newest one given the
	 * comparator, or null when there is none.
	 */
	public final OutgoingNotification findOutgoing() {
		OutgoingNotification result = null;

		synchronized (lock) {
			FileInfo info = null;

			for (int i = 0; i < pendingNotifications.size(); ++i) {
				info = (FileInfo) pendingNotifications.elementAt(i);

				if (info.getType() == 0) {
					result = (OutgoingNotification) info;
					break;
				}
			}
		}

		return result;
	}
}
