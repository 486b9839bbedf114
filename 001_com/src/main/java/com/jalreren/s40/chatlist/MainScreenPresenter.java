package com.jalreren.s40.chatlist;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.HistoryListener;
import com.jalreren.s40.data.HistoryProvider;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.TaskScheduler;
import com.jalreren.s40.util.Utils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Presenter for the chat list: loads conversations, builds the rows, handles search and groups
 * change events into screen updates.
 */
public final class MainScreenPresenter extends HistoryListener implements ScreenLifecycle, ListController {
	private ContactManager dataManager;
	private RepaintListener stateListener;
	private HistoryProvider notifier;
	private ConversationListener conversationListener;
	private GalleryView view;
	private Vector pendingUpdates;
	private Vector items;
	private Vector conversations;
	private Integer unreadCount;
	private Hashtable keywords;
	private boolean updateScheduled;
	private boolean updatePending;
	private Object stateLock;
	private Object updateLock;
	private boolean disposed;

	public final boolean canDismiss() {
		synchronized (this.stateLock) {
			return disposed;
		}
	}

	public MainScreenPresenter(GalleryView view) {
		this.dataManager = null;
		this.stateListener = new RepaintListener(this, (byte) 0);
		this.notifier = null;
		this.conversationListener = new ConversationListener(this, (byte) 0);
		this.conversations = null;
		this.pendingUpdates = new Vector();
		this.items = new Vector();
		this.keywords = null;
		this.updateScheduled = false;
		this.updatePending = false;
		this.stateLock = new Object();
		this.updateLock = new Object();
		this.disposed = false;

		this.view = view;

		AppContext.getInstance().init();
	}

	public final void refresh() {
		this.dataManager = ContactManager.getInstance();
		this.dataManager.addListener(this.stateListener);
		this.notifier = Utils.getSettings();
		this.notifier.addListener(this.conversationListener);
		this.conversations = this.notifier.getAllContacts();
		refreshKeywords(this.conversations);
		this.items = buildItems();

		if (this.items == null || this.items.size() == 0) {
			this.view.refresh();
		} else {
			this.view.setItems(this.items);
		}
	}

	public final Message findMessage(Conversation conversation) {
		return this.notifier.getLastMessage(conversation);
	}

	public final int countItems(boolean force) {
		// The count of conversations with unread messages is kept until a forced recount; a
		// failing conversation is skipped and not counted.
		if (force || unreadCount == null) {
			int count = 0;

			if (this.conversations != null && !this.conversations.isEmpty()) {
				for (int i = 0; i < this.conversations.size(); i++) {
					try {
						Conversation conversation;
						if ((conversation = (Conversation) this.conversations
								.elementAt(i)) != null && this.notifier.countMessages(conversation) > 0) {
							count++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			unreadCount = new Integer(count);
		}

		return unreadCount.intValue();
	}

	private synchronized void applyPendingUpdates() {
		if (canDismiss()) {
			return;
		}

		int updateType = -1;

		synchronized (this.pendingUpdates) {
			if (!this.pendingUpdates.isEmpty()) {
				// Several queued updates of different types become a single type 2 update; an
				// empty queue means nothing to do.
				updateType = Integer.parseInt(this.pendingUpdates.firstElement()
						.toString());
			}

			for (int i = 1; i < this.pendingUpdates.size(); i++) {
				if (Integer.parseInt(this.pendingUpdates.elementAt(i).toString()) != updateType) {
					updateType = 2;
					break;
				}
			}

			this.pendingUpdates.removeAllElements();
		}

		switch (updateType) {
		case 1:
			reloadConversations();
			break;
		case 2:
			reloadConversations();
			break;
		default:
			break;
		}

		// Updates that arrived while reloading start another pass; updateScheduled stays true
		// until the queue is found empty.
		synchronized (this.pendingUpdates) {
			if (this.pendingUpdates.isEmpty()) {
				this.updateScheduled = false;
			} else {
				Viber.runSerially(new PerformScreenUpdateTask(this),
						"performScreenUpdate",
						"Unhandled Excpetion occured during showing performScreenUpdate.",
						this);
			}
		}
	}

	public final void reloadConversations() {
		this.conversations = this.notifier.getAllContacts();
		refreshKeywords(this.conversations);
		this.items = buildItems();

		if (this.items == null || this.items.isEmpty()) {
			if (!this.view.isEmpty()) {
				this.view.refresh();
			}
		} else {
			if (this.view.isEmpty()) {
				this.view.setItems(this.items);
			} else {
				this.view.showResults(this.items);
			}
		}
	}

	public final void setSelection(int itemIndex) {
		if (this.items != null && itemIndex < this.items.size()) {
			ConversationItem item = (ConversationItem)this.items.elementAt(itemIndex);
			Conversation conversation = item.getConversation();
			this.view.close();
			CategoryBarManager.hide();
			new ConversationScreen(conversation, true);
		}
	}

	public final void removeItem(int itemIndex) {
		if (this.items != null && itemIndex < this.items.size()) { 
			ConversationItem item = (ConversationItem)this.items.elementAt(itemIndex);
			Conversation conversation = item.getConversation();

			CommandScreen commandScreen = this.view.createItem(conversation.getType());
			commandScreen.setCommandListener(new ContactCommandListener(this, commandScreen, conversation));
			commandScreen.setBusy(false);
		}
	}

	public final void reset() {
		// This is checked outside the lock first and then again inside it, so only one refresh is
		// started for updates missed while the screen was hidden.
		if (this.updatePending) {
			synchronized (this.pendingUpdates) {
				if (this.updatePending) {
					this.updatePending = false;
					if (!this.updateScheduled) {
						this.updateScheduled = true;
						Viber.runSerially(new RefreshTask(this),
								"updateOnVisible",
								"Unhandled Excpetion occured during showing updateOnVisible.",
								this);
					}
				}
			}
		}
	}

	private Vector buildItems() {
		Vector items = new Vector();

		if (this.conversations != null && this.conversations.size() > 0) {
			for (int i = 0; i < this.conversations.size(); i++) {
				Conversation conversation = (Conversation) this.conversations
						.elementAt(i);

				ConversationItem item = new ConversationItem(conversation, '\0');
				items.addElement(item);
			}
		} else {
			// Returns null, not an empty Vector, when there are no conversations; callers check
			// for both.
			items = null;
		}

		return items;
	}

	public final synchronized Vector search(String query) {
		if (this.conversations != null) {
			// Search reuses and overwrites the shared items list, so row indexes after a search
			// refer to the filtered results.
			this.items.removeAllElements();

			for (int i = 0; i < this.conversations.size(); i++) {
				Conversation conversation = (Conversation) this.conversations
						.elementAt(i);
				boolean conversationMatches = this.matchesConversation(conversation, query);

				if (conversationMatches) {
					ConversationItem item = new ConversationItem(conversation, '\0');
					this.items.addElement(item);
				} else {
					Message message = this.notifier.findMessage(conversation, query);

					if (message != null) {
						ConversationItem item = new ConversationItem(conversation, message);
						this.items.addElement(item);
					}
				}
			}
		}

		return this.items;
	}

	private boolean matchesConversation(Conversation conversation, String query) {
		// An empty query matches everything. Otherwise each query word must be a case-insensitive
		// prefix of some keyword, and there can't be more query words than keywords.
		if (query != null && query.length() != 0) {
			if (conversation != null) {
				String[] queryWords = Utils.splitToArray(query.toLowerCase(),
						" ");
				for (int i = 0; i < queryWords.length; i++) {
					Logger.log("INFO", new StringBuffer().append("search ")
							.append(i).append(" ").append(queryWords[i])
							.toString());
				}
				Hashtable keywords = this.keywords;
				String[] conversationWords = keywords == null ? null
						: (String[]) keywords.get(conversation);
				for (int i = 0; conversationWords != null && i < conversationWords.length; i++) {
					Logger.log("INFO", new StringBuffer().append("keywords ")
							.append(i).append(" ").append(conversationWords[i])
							.toString());
				}

				if (queryWords != null && conversationWords != null && queryWords.length > 0
						&& conversationWords.length > 0
						&& queryWords.length <= conversationWords.length) {

					for (int i = 0; i < queryWords.length; i++) {
						boolean matchFound = false;
						for (int i1 = 0; i1 < conversationWords.length; i1++) {
							if (conversationWords[i1].toLowerCase().startsWith(queryWords[i]
											.toLowerCase())) {
								matchFound = true;
								break;
							}
						}
						if (!matchFound) {
							return false;
						}
					}

					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	private void refreshKeywords(Vector conversations) {
		TaskScheduler.getInstance().submit(new LabelLoadTask(this,
				"updateHashtable()",
				"update hastable for search",
				this, conversations));
	}

	public final synchronized void close() {
		synchronized (stateLock) {
			// Once set, applyPendingUpdates does nothing, so queued work after release is dropped.
			disposed = true;
		}
		this.dataManager.removeListener(this.stateListener);
		this.notifier.removeListener(this.conversationListener);
	}

	public final void onMessageDeleted(final Message message) {
	}

	public final void dispose() {
		TaskScheduler.getInstance().submit(new UnreadLoadTask(this,
				"checkForJoinNotifications",
				"get viber notification from data manager",
				this));
	}

	static void flushPendingUpdates(MainScreenPresenter presenter) {
		presenter.applyPendingUpdates();
	}

	static ConversationItem findItemByContact(MainScreenPresenter presenter, Contact contact) {
		ConversationItem found = null;
		if (presenter.items == null) {
			return null;
		}
		int size = presenter.items.size();
		for (int i = 0; i < size; i++) {
			ConversationItem item = (ConversationItem) presenter.items.elementAt(i);
			if (contact.equals(item.getContact())) {
				found = item;
				break;
			}
		}
		return found;
	}

	static GalleryView getView(MainScreenPresenter presenter) {
		return presenter.view;
	}

	static Vector getItems(MainScreenPresenter presenter) {
		return presenter.items;
	}

	static void scheduleUpdate(MainScreenPresenter presenter, int requestedType) {
		// the requested type is ignored; every update is queued as type 1
		int updateType = 1;
		switch (updateType) {
		case 1:
		case 2:
			synchronized (presenter.pendingUpdates) {
				presenter.pendingUpdates.addElement(new Integer(updateType));
				GalleryView view = presenter.view;
				ScreenManager.getInstance();
				// Updates are only applied while this screen is current; otherwise they are
				// flagged and run by reset when it is shown again.
				if (view == ScreenManager.getCurrentScreen()) {
					if (!presenter.updateScheduled) {
						presenter.updateScheduled = true;
						Viber.runSerially(new UpdateScreenTask(presenter),
								"updateScreen",
								"Unhandled Excpetion occured during showing updateScreen.",
								presenter);
					}
				} else {
					presenter.updatePending = true;
				}
			}
			return;
		default:
			return;
		}
	}

	static void handleNotification(MainScreenPresenter presenter, ViberNotification notification) {
		if (notification != null && notification.getType() != 2) {
			String name = null;
			// Any notification other than type 2 is assumed to be a JoinNotification.
			String number = ((ContactJoinNotification) notification).getPhoneNumber();
			if (!ViberSettings.getInstance().isJoinNotification()) {
				presenter.notifier.setDraft(number);
				return;
			}
			try {
				name = presenter.dataManager.getDisplayName(number);
			} catch (Exception e) {
				e.printStackTrace();
				String error = new StringBuffer("showNotificationDialog(): ").append(e).toString();
				Logger.log("INFO", new StringBuffer("MainScreenPresenter: ").append(error).toString());
			}
			// The notification is kept when no contact name is found.
			if (name != null) {
				presenter.notifier.setDraft(number);
				Viber.runSerially(new ConversationOpenTask(presenter, name, number),
						"showNotificationDialog", "showNotificationDialog", presenter);
			}
		}
	}

	static HistoryProvider getNotifier(MainScreenPresenter presenter) {
		return presenter.notifier;
	}

	static Object getUpdateLock(MainScreenPresenter presenter) {
		return presenter.updateLock;
	}

	static Hashtable setKeywords(MainScreenPresenter presenter, Hashtable keywords) {
		presenter.keywords = keywords;
		return keywords;
	}

	static ContactManager getDataManager(MainScreenPresenter presenter) {
		return presenter.dataManager;
	}

	static void addWords(MainScreenPresenter presenter, Vector words, String text) {
		if (text != null && text.length() > 0) {
			Vector parts = Utils.split(text, " ");
			for (int i = 0; i < parts.size(); i++) {
				words.addElement(parts.elementAt(i));
			}
		}
	}

	static Hashtable getKeywords(MainScreenPresenter presenter) {
		return presenter.keywords;
	}
}
