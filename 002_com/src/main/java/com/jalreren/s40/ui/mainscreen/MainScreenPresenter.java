/*
 * Backs the main conversation list screen. It fetches conversations from the data manager, wraps
 * each one in a SearchResult holding the display name, photo, last message and sender, and hands
 * these to the view. Data and contact listeners queue refresh events in pendingEvents, and those
 * events are drained on the LWUIT UI thread through callSerially. When the screen is not current,
 * the refresh is deferred until updateOnVisible is called. Search rebuilds the same result vector
 * from a per-conversation keyword table. Call initializePresenter before any other method, and
 * call release last.
 */
package com.jalreren.s40.ui.mainscreen;

import com.sun.lwuit.Display;
import com.sun.lwuit.Image;
import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.DataManagerListener;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.IViberDataManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.contacts.BaseContactListListener;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.StringUtils;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MainScreenPresenter extends DataManagerListener implements IMainScreenPresenter {

	/**
	 * The view is cleared by release, so callbacks that arrive after release must not reach it.
	 */
	IMainScreenView view;

	private ContactManager contactMgr = null;
	/**
	 * This listener only asks the view to redraw its list. It does not rebuild searchResults or
	 * the keyword table.
	 */
	private ContactManagerListener contactListener = new ContactManagerListener();

	private IViberDataManager dMgr = null;
	private MainScreenDataListener dMgrList = new MainScreenDataListener();

	private Vector conversations = null;

	private int unreadConversationsCount = 0;

	/**
	 * Queue of UPDATE_* codes waiting to be drawn. It is also the lock that guards isUpdating and
	 * updateOnVisible.
	 */
	private Vector pendingEvents = new Vector();

	/**
	 * Holds the rows the view is showing. Both the full list and search replace it, so the indexes
	 * passed to openConversation and deleteConversation refer to whichever list was built last.
	 */
	private Vector searchResults = new Vector();

	/**
	 * Maps each Conversation object to the lowercase words of its contact name. It is null when
	 * there are no conversations.
	 */
	private Hashtable keywords = null;

	/**
	 * This is true while an update pass is scheduled or running, which stops a second chain of
	 * callSerially passes from starting.
	 */
	private boolean isUpdating = false;

	/**
	 * Set when an update arrives while another screen is current, so that updateOnVisible can run
	 * the refresh later.
	 */
	private boolean updateOnVisible = false;

	private static final int NO_UPDATE = -1;

	private static final int UPDATE_CONVERSATIONS = 1;

	private static final int UPDATE_ALL = 2;

	private static final int UPDATING_PERIOD = 1000;

	private static final String SPACE = " ";

	private class ContactManagerListener extends BaseContactListListener {
		public void onContactUpdated(IViberContact contact) {
			view.updateList();
		}

		public void onContactsUpdated() {
			view.updateList();
		}
	}

	public MainScreenPresenter(IMainScreenView view) {
		this.view = view;
		// Starting the stream happens as soon as the presenter is built, before
		// initializePresenter registers any listener.
		ViberApplicationManager.getInstance().startStreaming();
	}

	public void initializePresenter() {
		// contactMgr must be assigned before updateHashtable runs, because it looks up every
		// contact name through this manager.
		contactMgr = ContactManager.getInstance();
		contactMgr.addListener(contactListener);
		dMgr = DataManagerFactory.getDataManager();
		// The listener is registered before the conversation snapshot is read, so changes made
		// after the snapshot still queue an update.
		dMgr.registerListener(dMgrList);
		conversations = dMgr.getConversations();
		updateHashtable(conversations);
		searchResults = convertConversationToSearchResult();
		// convertConversationToSearchResult returns null rather than an empty vector when there
		// are no conversations, so both cases are checked.
		if (searchResults == null || searchResults.size() == 0) {
			view.initializeEmpty();
		} else {
			view.initializeScreen(searchResults);
		}
	}

	/**
	 * One row of the list. update() derives its fields from the conversation, the conversation's
	 * messages and the contact manager.
	 */
	public static class SearchResult {
		private Conversation conversation;
		private Message message;
		private String name;
		private String senderName;
		private Image image;
		private int gtype;

		private SearchResult(Conversation conversation) {
			this(conversation, null);
		}

		private SearchResult(Conversation conversation, Message message) {
			this.conversation = conversation;
			this.gtype = this.conversation.getGroupType();
			update();
		}

		/**
		 * The row is refreshed only when the group type is 1. For any other type the fields keep
		 * the values computed when the row was built.
		 */
		public void updData() {
			if (gtype == 1) {
				update();
			}
		}

		/**
		 * The name and photo come from the contact whose number equals the conversation ID. The
		 * sender number starts as that ID and is replaced by the number on the last message when
		 * the conversation has messages. senderName is that number unless a contact with the
		 * number exists, in which case it is the contact's full name.
		 */
		private void update() {
			Message[] msgs = null;
			msgs = ViberDataManager.getInstance().getMessagesForConversation(
					this.conversation, null);
			String id = this.conversation.getID();
			IViberContact contact = ContactManager.getInstance()
					.findContactByNumber(id);
			if (contact != null) {
				this.name = contact.getFullName();
				this.image = contact.getPhoto();
			}
			if (msgs != null && msgs.length > 0) {
				this.message = msgs[msgs.length - 1];
				id = this.message.getPhoneNumber();
			}
			if (id != null && id.length() > 0) {
				IViberContact sender = ContactManager.getInstance()
						.findContactByNumber(id);
				this.senderName = id;
				if (sender != null) {
					this.senderName = sender.getFullName();
				}
			}

		}

		public Conversation getConversation() {
			return this.conversation;
		}

		public Message getMessage() {
			return this.message;
		}

		public Image getImage() {
			return this.image;
		}

		public String getName() {
			return this.name;
		}

		public String getSenderName() {
			// A sender name is set only when a non-empty number was found, so otherwise the row
			// shows the contact name.
			if (this.senderName == null) {
				return name;
			}
			return this.senderName;
		}
	}

	public Message getLast(Conversation conv) {
		return dMgr.getLatestMessageForConversation(conv);
	}

	/**
	 * Counts conversations that have at least one unread message, not the messages themselves. For
	 * example, three conversations with 2, 0 and 5 unread give 2. The count is also kept in
	 * unreadConversationsCount.
	 */
	public int getViberUnreadCountForTitle(boolean isEmptyScreen) {
		unreadConversationsCount = 0;
		if (conversations != null && !conversations.isEmpty()) {
			Conversation conversation;
			for (int i = 0; i < conversations.size(); i++) {
				try {
					conversation = (Conversation) conversations.elementAt(i);
					if (conversation != null) {
						if (getUnreadMsgs(conversation) > 0) {
							unreadConversationsCount++;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return unreadConversationsCount;
	}

	public Message getLastMessage(Conversation conversation) {
		Message message = dMgr.getLatestMessageForConversation(conversation);
		return message;
	}

	private void updateScreen(final int event) {
		switch (event) {
		// UPDATE_CONVERSATIONS falls through to UPDATE_ALL, so both codes are queued in the same
		// way. Any other code is ignored.
		case UPDATE_CONVERSATIONS:
			;
		case UPDATE_ALL:
			synchronized (pendingEvents) {
				pendingEvents.addElement(new Integer(event));
				// Only the current screen draws right away. Otherwise the event stays queued and
				// the flag makes updateOnVisible start the pass.
				if (view == Display.getInstance().getCurrent()) {
					if (!isUpdating) {
						isUpdating = true;
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								performScreenUpdate();
							}
						});
					}
				} else {
					updateOnVisible = true;
				}
			}
			break;
		}
	}

	private void performScreenUpdate() {
		// release sets pendingEvents to null, so a pass that was queued before release does
		// nothing.
		if (pendingEvents == null) {
			return;
		}
		int localEventToPerform = NO_UPDATE;
		synchronized (pendingEvents) {
			if (!pendingEvents.isEmpty()) {
				Integer firstEvent = (Integer) pendingEvents.firstElement();
				// The first code decides the pass unless another code differs from it. For
				// example, the queue [1, 1, 2] gives UPDATE_ALL, while [1, 1] gives
				// UPDATE_CONVERSATIONS.
				localEventToPerform = Integer.parseInt(firstEvent.toString());
			}
			// differing pending events collapse into a full update
			for (int i = 1; i < pendingEvents.size(); i++) {
				int localVal = Integer.parseInt(pendingEvents.elementAt(i)
						.toString());
				if (localVal != localEventToPerform) {
					localEventToPerform = UPDATE_ALL;
					break;
				}
			}
			// The whole queue is cleared under the lock, so one redraw covers every event queued
			// so far.
			pendingEvents.removeAllElements();
		}

		// Both codes currently lead to the same full rebuild.
		switch (localEventToPerform) {
		case UPDATE_CONVERSATIONS:
			updateEntireScreen();
			break;
		case UPDATE_ALL:
			updateEntireScreen();
			break;
		}

		// Events queued while updateEntireScreen ran are picked up here. isUpdating stays true
		// until a pass finds the queue empty, so at most one update chain runs at a time. The next
		// pass is queued on the UI thread rather than waited for.
		synchronized (pendingEvents) {
			if (pendingEvents.isEmpty()) {
				isUpdating = false;
			} else {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						performScreenUpdate();
					}
				});
			}
		}
	}

	private void updateEntireScreen() {
		// Conversations, keywords and rows are rebuilt in that order, because each step reads what
		// the step before it produced.
		conversations = dMgr.getConversations();
		updateHashtable(conversations);
		searchResults = convertConversationToSearchResult();
		// The view is switched to its empty state only if it is not already empty. It is built
		// from scratch when it was empty, and otherwise updated in place.
		if (searchResults == null || searchResults.isEmpty()) {
			if (!view.screenIsEmpty()) {
				view.initializeEmpty();
			}
		} else if (view.screenIsEmpty()) {
			view.initializeScreen(searchResults);
		} else {
			updateConversationsList(searchResults);
		}
	}

	public int getUnreadMsgs(Conversation conv) {
		return dMgr.getUnreadMessagesCountForConversation(conv);
	}

	private void updateConversationsList(Vector searchResults) {
		view.updateConversationList(searchResults);
	}

	class MainScreenDataListener extends DataManagerListener {
		public void onConversationsUpdated() {
			updateScreen(UPDATE_CONVERSATIONS);
		}

		public void onMessageUnsentNotification(Message message) {
			if (message != null) {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
					}
				});
			}
		}

		public boolean onMessageReceived(Conversation conversation,
				Message message) {
			if (message != null) {
				updateScreen(UPDATE_CONVERSATIONS);
			}
			// The callback always answers false after queuing a refresh for a non-null message.
			return false;
		}

		public void onMessageSent(Conversation conversation, Message message) {
			if (message != null) {
				updateScreen(UPDATE_CONVERSATIONS);
			}
		}

		public void onGroupChanged(final Conversation conversation,
				GroupNotification notif) {
			// Type 0 only refreshes the list. Type 1 with flags 1 shows the add-member alert, but
			// only when the group is not yet known to findGroupByID, and it uses getGroupByID to
			// obtain the group object.
			switch (notif.getMsgType()) {
			case 0:
				updateScreen(UPDATE_CONVERSATIONS);
				break;
			case 1:
				if (notif.getFlags() == 1) {
					ViberGroupContacts group = null;
					group = ContactManager.getInstance().findGroupByID(
							notif.getGroupID());
					if (group == null) {
						group = ContactManager.getInstance().getGroupByID(
								notif.getGroupID());
						final Alert addMemberAlert = view
								.showAddMemberAlert(group, notif.getPhone());
						addMemberAlert
								.setCommandListener(new CommandListener() {
									public void commandAction(Command c,
											Displayable d) {
										// Cancel leaves the alert open. Any other command releases
										// it and then, on the UI thread, opens the conversation
										// and releases this screen.
										if (c.getCommandType() == Command.CANCEL) {
										} else {
											addMemberAlert.release();
											Display.getInstance().callSerially(
													new Runnable() {
														public void run() {
															new ConversationScreen(
																	conversation,
																	true);
															view.release();
														}
													});
										}
									}
								});
						addMemberAlert.show();

					}
					break;
				}

				break;
			}
		}

		public void onNotificationReceived(ViberNotification notification) {
			showNotificationDialog(notification);
		}

		public void onNotificationsUpdated() {
		}

		public void onMessagePictureResized(Message message) {
		}
	}

	public void openConversation(int conversationIndex) {
		// Only the upper bound of the index is checked against the rows currently held.
		if (searchResults != null && conversationIndex < searchResults.size()) {
			SearchResult sr = (SearchResult) searchResults
					.elementAt(conversationIndex);
			Conversation conversation = sr.getConversation();
			// This screen's view is released before the conversation screen is created.
			view.release();
			new ConversationScreen(conversation, true);
		}
	}

	public void deleteConversation(int conversationIndex) {
		if (searchResults != null && conversationIndex < searchResults.size()) {
			SearchResult sr = (SearchResult) searchResults
					.elementAt(conversationIndex);
			final Conversation conversation = sr.getConversation();
			final Alert deleteAlert = view.buildDeleteConversationAlert();
			deleteAlert.setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					// The alert is released whatever the command. Only a non-cancel command
					// deletes the conversation and queues a redraw, which rebuilds the list from
					// the data manager.
					deleteAlert.release();
					if (c.getCommandType() == Command.CANCEL) {
					} else {
						synchronized (searchResults) {
							dMgr.deleteConversation(conversation);
							updateScreen(UPDATE_CONVERSATIONS);
						}
					}
				}
			});
			deleteAlert.show();
		}
	}

	public void updateOnVisible() {
		// The flag is checked once without the lock as a cheap test, then checked again under the
		// lock, so only one caller clears it and schedules the pass.
		if (updateOnVisible) {
			synchronized (pendingEvents) {
				if (updateOnVisible) {
					updateOnVisible = false;
					if (!isUpdating) {
						isUpdating = true;
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								performScreenUpdate();
							}
						});
					}
				}
			}
		}
	}

	private Vector convertConversationToSearchResult() {
		Vector searchResults = new Vector();
		if (conversations != null && conversations.size() > 0) {
			Conversation conversation;
			for (int i = 0; i < conversations.size(); i++) {
				conversation = (Conversation) conversations.elementAt(i);
				SearchResult result = new SearchResult(conversation);
				searchResults.addElement(result);
			}
		} else {
			searchResults = null;
		}
		return searchResults;
	}

	/**
	 * The method is synchronized on the presenter, and it reuses and clears the searchResults
	 * vector in place. A conversation whose name matches gets a plain row. Otherwise the row is
	 * added only when the data manager finds a message matching the text. An empty or null text
	 * matches every conversation by name.
	 */
	public synchronized Vector search(String text) {
		if (conversations != null) {
			if (searchResults == null) {
				searchResults = new Vector();
			}
			searchResults.removeAllElements();
			Conversation conversation;
			for (int i = 0; i < conversations.size(); i++) {
				conversation = (Conversation) conversations.elementAt(i);
				boolean match = searchName(text, conversation);
				if (match) {
					SearchResult result = new SearchResult(conversation);
					searchResults.addElement(result);
				} else {
					Message message = searchMessage(text, conversation);
					if (message != null) {
						SearchResult result = new SearchResult(conversation,
								message);
						searchResults.addElement(result);
					}
				}
			}
		}
		return searchResults;
	}

	/**
	 * Every query word must be the prefix of some keyword, and there may not be more query words
	 * than keywords. For example, keywords {"anna","lee"} match "an le" but not "an x" or "a b c".
	 */
	private boolean searchName(String text, Conversation conversation) {
		boolean found = false;
		if (text == null || text.length() == 0) {
			found = true;
		} else if (conversation != null) {
			String[] search = StringUtils.split(text.toLowerCase(), SPACE);
			for (int i = 0; i < search.length; i++) {
				Logger.print("search " + i + " " + search[i]);
			}
			String[] keywords = (String[]) this.keywords.get(conversation);
			for (int i = 0; i < keywords.length; i++) {
				Logger.print("keywords " + i + " " + keywords[i]);
			}
			if (search != null && keywords != null && search.length > 0
					&& keywords.length > 0 && search.length <= keywords.length) {
				boolean keywordFound = false;
				for (int i = 0; i < search.length; i++) {
					keywordFound = false;
					for (int j = 0; j < keywords.length; j++) {
						if (keywords[j].startsWith(search[i])) {
							keywordFound = true;
							break;
						}
					}
					// Once a query word finds no keyword, the loop stops, and keywordFound is left
					// false for the result.
					if (!keywordFound)
						break;
				}
				found = keywordFound;
			}
		}
		Logger.print("found " + found);
		return found;
	}

	private Message searchMessage(String text, Conversation conversation) {
		return dMgr.findMessage(conversation, text);
	}

	private void updateHashtable(Vector conversations) {
		if (conversations != null && conversations.size() > 0) {
			// The table is rebuilt from scratch on each call, so it holds entries only for the
			// current conversations. Keys are the Conversation objects themselves.
			keywords = new Hashtable(conversations.size());
			for (int i = 0; i < conversations.size(); i++) {
				Conversation conv = (Conversation) conversations.elementAt(i);
				String name = contactMgr.getContactNameByNumber(conv.getID());
				String hashName = null;
				// An empty or missing name is passed to split as null. It is not lowercased.
				if (name != null && name.length() != 0)
					hashName = name.toLowerCase();
				keywords.put(conv, StringUtils.split(hashName, SPACE));
			}
		} else {
			keywords = null;
		}
	}

	/**
	 * Both listeners are detached before the fields are cleared. After this call the presenter
	 * must not be used again, since dMgr and contactMgr are still referenced but view is null.
	 */
	public void release() {
		contactMgr.removeListener(contactListener);
		contactListener = null;
		dMgr.unregisterListener(dMgrList);
		dMgrList = null;
		conversations = null;
		pendingEvents = null;
		view = null;
	}

	public void onMessagePictureResized(Message message) {
	}

	public void checkForJoinNotifications() {
		ViberNotification[] notifications = dMgr.getNotifications();
		// Only notifications of type 1 are shown, one dialog for each, in array order.
		if (notifications != null && notifications.length != 0) {
			for (int i = 0; i < notifications.length; i++) {
				if (notifications[i].getType() == 1) {
					showNotificationDialog(notifications[i]);
				}
			}
		}
	}

	private void out(String str) {
		Logger.print("MainScreenPresenter: " + str);
	}

	private void showNotificationDialog(ViberNotification notification) {
		String contactName = null;
		// Null notifications and those of type 2 are skipped. Every other notification is cast to
		// ContactJoinNotification.
		if (notification != null
				&& notification.getType() != 2) {

			final String phoneNumber = ((ContactJoinNotification) notification)
					.getPhoneNumber();

			try {
				contactName = contactMgr.getContactNameByNumber(phoneNumber);
			} catch (Exception e) {
				out("showNotificationDialog(): " + e);
			}

			// When a number has no contact name, or the lookup threw, nothing is shown and the
			// notification is not marked read.
			if (contactName == null)
				return;
			final String name = contactName;

			// The notification is marked read before the dialog is shown, not when the user
			// answers it.
			dMgr.setIsReadForJoinNotification(phoneNumber);

			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					final Alert notificationAlert = view
							.showContactJoinedDialog(name);
					notificationAlert
							.setCommandListener(new javax.microedition.lcdui.CommandListener() {
								public void commandAction(Command c, Displayable d) {
									if (c.getCommandType() == Command.CANCEL) {
									} else {
										notificationAlert.release();
										Display.getInstance().callSerially(
												new Runnable() {
													public void run() {

														// The view is released before a new conversation is
														// created for the joined number.
														view.release();
														new ConversationScreen(
																Conversation
																		.create(
																				phoneNumber,
																				0),
																true);
													}
												});
									}
								}
							});
					notificationAlert.show();
				}
			});

		}
	}

}
