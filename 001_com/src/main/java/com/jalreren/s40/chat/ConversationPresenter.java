package com.jalreren.s40.chat;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.BaseField;
import com.jalreren.s40.bubble.BubbleMessage;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.GroupNotificField;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.DownloadingScreen;
import com.jalreren.s40.screens.ViewPhotoScreen;
import com.jalreren.s40.service.CallingServiceApi;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.LocationHelper;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.TaskScheduler;
import com.jalreren.s40.util.Utils;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;

/**
 * Presenter of the conversation screen: reads the history of one conversation from the data
 * manager, sends, resends, cancels and forwards its messages, reports typing, keeps the draft and
 * the location setting, and passes message events for this conversation on to the screen.
 */
public final class ConversationPresenter implements PresenterApi {

	/** Set while earlier messages are added to the screen. */
	static boolean loadingEarlier = false;
	/** Set once the roaming warning was accepted, so it is not asked again. */
	static boolean roamingWarningShown = false;

	private PresenterView view;
	private Conversation conversation;
	private final boolean standardMode;
	private String imageToSend = null;
	/**
	 * The localizer is taken once, when the presenter is built.
	 */
	private Localizer strings = AppContext.getInstance().getLocalizer();

	/**
	 * Guards closed. Background tasks get this lock so they can check whether the presenter was
	 * released.
	 */
	private final Object lock = new Object();
	private boolean closed = false;
	/** 1 while a message to forward is downloaded first; 0 otherwise. */
	private int mode = 0;
	/**
	 * Counts as registered until initializePresenter() checks it.
	 */
	private boolean registered = true;
	/**
	 * Stays 0 until the first typing signal, so a stop sent before any typing carries 0.
	 */
	private long lastTypingTime = 0;

	/** Names of the peers typing in this conversation. */
	Vector participants = new Vector();
	private String pendingText = null;

	private MessageEventListener eventListener = null;
	private SyncStateListener contactListener = null;
	private SoftKeyListener callListener = null;

	public ConversationPresenter(PresenterView view, Conversation conversation, boolean standardMode) {
		this.view = view;
		this.conversation = conversation;
		this.standardMode = standardMode;
	}

	/**
	 * @param imageToSend path of a picture that is sent once the screen is set up
	 */
	public ConversationPresenter(PresenterView view, Conversation conversation, String imageToSend, boolean standardMode) {
		this(view, conversation, standardMode);
		this.imageToSend = imageToSend;
	}

	/**
	 * Hooks the listeners, works out whether the peer can receive messages and hands the history
	 * to the screen. The events listener is added before the history is read, so a message that
	 * arrives in between is not lost.
	 */
	public void initializePresenter() {
		contactListener = new SyncStateListener(this);
		ContactManager.getInstance().addListener(contactListener);
		eventListener = new MessageEventListener(this);
		Utils.getSettings().addListener(eventListener);
		CallingServiceApi calls = AppContext.getInstance().getCallService();
		// The call service may be absent; then no call listener is hooked, and release() skips it.
		if (calls != null) {
			callListener = new SoftKeyListener(this);
			calls.addCallListener(callListener);
		}
		registered = checkRegistered();
		// The last unsent message is kept only while the peer cannot receive it.
		if (standardMode && !registered) {
			Utils.getSettings().getContactAlias(conversation);
		} else {
			Utils.getSettings().removeContact(conversation);
		}
		view.loadMessages(Utils.getSettings().getMessagesAfter(conversation, null),
				Utils.getSettings().getContactMessages(conversation), 0);
		// The picture is sent after the history is loaded, so its bubble comes after the history.
		if (imageToSend != null) {
			sendPicture(imageToSend);
		}
	}

	private boolean checkRegistered() {
		// Only a private conversation (type 0) asks about registration; a group always counts as
		// registered.
		if (conversation.getGroupType() == 0) {
			return ContactManager.getInstance().isRegisteredGroup(conversation.getID());
		}
		return true;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public String getTitle() {
		if (conversation == null) {
			return "";
		}
		return ContactManager.getInstance().getDisplayName(conversation.getID());
	}

	/** A picture's bubble shows the thumbnail its message already has (received, stored or sent). */
	public MessageField createMessageField(Message message) {
		if (message == null) {
			return null;
		}
		MessageField field = new BubbleMessage(message, new ViewActionListener(this));
		field.update();
		return field;
	}

	public BaseField createNotificationField(GroupNotification notification) {
		if (notification == null) {
			return null;
		}
		return new GroupNotificField(notification);
	}

	/**
	 * @return false when the peer is not registered and nothing was sent; true otherwise
	 */
	public boolean sendText(String text) {
		// Empty text sends nothing but counts as success, so no invite is offered.
		if (text == null || text.length() == 0) {
			return true;
		}
		// The position is [latitude, longitude] and stays 0, 0 when location is off or there is no
		// fix.
		float[] location = new float[2];
		boolean waiting = readLocation(location);
		return sendText(text, location[0], location[1], waiting);
	}

	private boolean sendText(String text, float latitude, float longitude, boolean waiting) {
		if (!registered) {
			checkIfUserHasViber();
			return false;
		}
		// Sending a message withdraws the typing signal.
		setReplying(false);
		Message message;
		// Private and group conversations build the message through different settings calls.
		if (conversation.getGroupType() == 0) {
			message = Utils.getSettings().createTextMessage(text, conversation.getID(), latitude, longitude, waiting);
		} else {
			message = Utils.getSettings().createImageMessage(text, conversation.getID(), latitude, longitude, waiting);
		}
		// Event 0 adds the new message's bubble to the screen.
		handleEvent(this, new PresenterEvent(0, message));
		return true;
	}

	/**
	 * @return false for an empty path or a peer that is not registered
	 */
	public boolean sendPicture(String imageUrl) {
		float[] location = new float[2];
		boolean waiting = readLocation(location);
		return sendPicture(imageUrl, location[0], location[1], waiting);
	}

	private boolean sendPicture(String path, float latitude, float longitude, boolean waiting) {
		if (path == null || path.length() == 0) {
			return false;
		}
		if (!registered) {
			checkIfUserHasViber();
			return false;
		}
		Message message;
		if (conversation.getGroupType() == 0) {
			message = Utils.getSettings().createAudioMessage(path, conversation.getID(), latitude, longitude, waiting);
		} else {
			message = Utils.getSettings().createVideoMessage(path, conversation.getID(), latitude, longitude, waiting);
		}
		handleEvent(this, new PresenterEvent(0, message));
		return true;
	}

	/**
	 * Fills the position when the screen has location on. Returns true when location is on but
	 * there is no fix yet, so the data manager attaches one later.
	 */
	private boolean readLocation(float[] location) {
		if (view == null || !view.isLocationOn()) {
			return false;
		}
		LocationHelper.LocationCoordinates coordinates = LocationHelper.getInstance().getLocationCoordinates();
		if (coordinates == null) {
			// No fix yet: the position stays 0, 0 and the message waits for one.
			return true;
		}
		location[0] = coordinates.latitude;
		location[1] = coordinates.longitude;
		return false;
	}

	/**
	 * Forwards a message with the position it was sent with.
	 */
	public void openMessage(Message message, boolean flag) {
		// A forward reuses the original position and never waits for a fix. Other message types
		// are not forwarded.
		if (message instanceof PictureMessage) {
			sendPicture(((PictureMessage) message).getImageURL(), message.getLatitude(), message.getLongitude(), false);
		} else if (message instanceof com.jalreren.s40.data.TextMessage) {
			sendText(((com.jalreren.s40.data.TextMessage) message).getText(), message.getLatitude(), message.getLongitude(), false);
		}
	}

	/** Downloads the media of a message in the background. */
	public void fetch(Message message) {
		// Each download runs on a thread of its own.
		new Thread(new DownloadMediaTask(this, message)).start();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Tells the peer whether this user is typing. A stop signal carries the time of the last
	 * typing signal.
	 */
	public synchronized void setReplying(boolean active) {
		if (active) {
			// Only a start signal renews the time; a stop reuses the last one.
			lastTypingTime = System.currentTimeMillis();
		}
		if (conversation != null) {
			ViberApiImpl.getInstance().sendTypingStatus(conversation.getID(), active, lastTypingTime, conversation.getGroupType());
		}
	}

	public boolean hasTypingInfo() {
		return participants != null && !participants.isEmpty();
	}

	public Vector getTypingParticipants() {
		return participants;
	}

	/** Adds a typing peer; an empty number means the peer of a private conversation. */
	void addParticipant(String number) {
		// Peers are kept by display name, so two numbers with the same name count once.
		String name = participantName(number);
		if (!participants.contains(name)) {
			participants.addElement(name);
		}
	}

	void removeParticipant(String number) {
		participants.removeElement(participantName(number));
	}

	private String participantName(String number) {
		if (number == null || number.length() == 0) {
			return getTitle();
		}
		return ContactManager.getInstance().getDisplayName(number);
	}

	/**
	 * @return the members of a group besides this user; 1 for a private conversation
	 */
	public int getParticipantCount() {
		if (conversation.getGroupType() != 1) {
			return 1;
		}
		ContactGroup group = ContactManager.getInstance().getGroup(conversation.getID());
		// An unknown group counts as 0 members.
		return group == null ? 0 : group.getMembers().size();
	}

	public boolean isSmartNotificationsOn() {
		return conversation.isSmartNotificationOn();
	}

	public void toggleSmartNotifications() {
		conversation.setSmartNotificationOn(!isSmartNotificationsOn());
	}

	public void setMuted(boolean muted) {
		conversation.setMuted(muted);
	}

	/**
	 * The draft is used once: it is removed as it is read back, and the screen saves the field
	 * again when it is left with text in it. A text sent or cleared does not come back.
	 */
	public String getDraft() {
		String draft = Utils.getSettings().getContactName(conversation);
		if (draft != null) {
			Utils.getSettings().setContactName(conversation, null);
		}
		return draft;
	}

	public void saveDraft(Conversation chat, String draft) {
		Utils.getSettings().setContactName(chat, draft);
	}

	public boolean isLocationEnabled(Conversation chat) {
		return Utils.getSettings().isContactFlagged(chat);
	}

	public void saveLocationSetting(Conversation chat, boolean flag) {
		Utils.getSettings().setContactFlag(chat, flag);
	}

	public boolean hasEarlierMessages(Conversation chat, Message message) {
		return Utils.getSettings().containsMessage(chat, message);
	}

	/** Loads the page of messages before the oldest one shown, in the background. */
	public void loadEarlierMessages() {
		// The lock lets the loader check whether the presenter was released.
		TaskScheduler.getInstance().submit(new ItemListLoader(this, "loadEarlierMessages()",
				"Unhandled Excpetion occured during loading earlier messages.", lock));
	}

	/** Marks the history read once the screen shows it. */
	public void onShowCompleted() {
		TaskScheduler.getInstance().submit(new ChatRemovalTask(this, "onShowCompleted()",
				"Unhandled Excpetion occured during marking messages read.", lock, conversation));
	}

	public void onPictureCommand() {
		if (conversation != null) {
			AppContext.getInstance().getPhotoManager().setPhotoManagerModeAndConversation(3, conversation);
		}
	}

	/** Leaves the conversation: its history is deleted, and a group is left. */
	public void deleteConversation() {
		Utils.getSettings().clearContact(conversation);
	}

	public void renameGroup(String name) {
		new RenameGroupThread(this, name).start();
	}

	/** Opens the contact picker to add people: to this group, or to a new group. */
	public void addParticipants() {
		new ContactScreen(conversation.getGroupType() == 1 ? 5 : 0, conversation);
		// The picker opens before this screen closes.
		view.close();
	}

	/** Asks whether to forward to a contact or to a group. */
	public void showForwardMenu(Message message) {
		String group = strings.getString("GROUP");
		String contact = strings.getString("CONTACT");
		PopupMenu menu = new PopupMenu(strings.getString("FORWARD_TO"), new String[] {group, contact});
		menu.setListener(new ItemActionCallback(this, menu, contact, message, group));
		menu.show();
	}

	/** Opens a private conversation with the number in place of this one. */
	public void openConversation(String address) {
		// Type 0 makes it a private conversation.
		new ConversationScreen(Conversation.create(address, 0), true);
		view.close();
	}

	/**
	 * Unhooks the listeners and withdraws the typing signal; the presenter is not used afterwards.
	 */
	public void release() {
		// closed is set first, so events arriving during the unhooking are dropped.
		synchronized (lock) {
			closed = true;
		}
		ContactManager.getInstance().removeListener(contactListener);
		Utils.getSettings().removeListener(eventListener);
		CallingServiceApi calls = AppContext.getInstance().getCallService();
		if (calls != null && callListener != null) {
			calls.removeCallListener(callListener);
		}
		// The stop signal carries the time of the last typing signal.
		setReplying(false);
		contactListener = null;
		eventListener = null;
		callListener = null;
	}

	/**
	 * Checks again whether the peer of a private conversation can receive messages; if not,
	 * offers to invite the peer by SMS.
	 */
	void checkIfUserHasViber() {
		if (conversation.getGroupType() != 0) {
			return;
		}
		registered = checkRegistered();
		if (!registered) {
			Viber.runSerially(new ShowMenuTask(this, getTitle()), "checkIfUserHasViber()",
					"Unhandled Excpetion occured during show invite dialog.", this);
		}
	}

	/** Resends an unsent message; false when the peer is not registered. */
	private boolean resendMessage(Message message) {
		// Only messages with status 0 are resent. Any other message, or null, is left alone and
		// counts as success.
		if (message == null || message.getMessageStatus() != 0) {
			return true;
		}
		if (!registered) {
			return false;
		}
		// The message is stored again and its bubble updated through event 2.
		Utils.getSettings().addMessage(message);
		handleEvent(this, new PresenterEvent(2, message));
		return true;
	}

	/**
	 * Opens a picture that is on the phone; otherwise downloads it, first asking while roaming.
	 */
	private void viewPicture(Message message, MessageField field) {
		PictureMessage picture = (PictureMessage) message;
		String url = picture.getImageURL();
		if (url != null && MediaContentHelper.isFileExists(url)) {
			new ViewPhotoScreen(picture, conversation);
			view.close();
		} else if (!NetworkHelper.isRoaming() || roamingWarningShown) {
			downloadPicture(field);
		} else {
			CommandScreen alert = new CommandScreen(null);
			alert.setMessage(strings.getString("CURRENTLY_IN_ROAMING"));
			Command ok = new Command(strings.getString("CONTINUE_BUTTON"), Command.OK, 1);
			alert.addCommand(ok);
			alert.addCommand(new Command(strings.getString("CANCEL"), Command.CANCEL, 1));
			alert.setCommandListener(new CommandActionListener(this, alert, ok, new CallbackAction(this, field)));
			alert.setBusy(true);
		}
	}

	/** Shows the progress screen and downloads the picture on a worker thread. */
	private void downloadPicture(MessageField field) {
		if (field == null) {
			return;
		}
		new DownloadingScreen(conversation).disableCategoryBar();
		fetch(field.message);
	}

	/** Opens the SMS composer with the invite text for the number. */
	private void sendInviteSms(String number) {
		if (number == null) {
			return;
		}
		String text = strings.getString("INVITE_MESSAGE_TEXT");
		StringBuffer body = new StringBuffer();
		// Only spaces are encoded. Every other character goes into the URL as it is; "Join me"
		// becomes "Join%20me".
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ') {
				body.append("%20");
			} else {
				body.append(text.charAt(i));
			}
		}
		try {
			Viber.getInstance().platformRequest("localapp://sms/compose?to=" + number + ";mode=direct;body=" + body.toString());
		} catch (ConnectionNotFoundException e) {
			Logger.log("INFO", "CONV_PRESENTER: sendInviteSms(): " + e);
		}
	}

	/** Recomputes registration and puts the current contact name in the title. */
	private void refreshContactInfo() {
		if (conversation == null) {
			return;
		}
		// Registration is checked again before the title is renewed.
		registered = checkRegistered();
		Viber.runSerially(new TitleUpdateTask(this, getTitle()), "updateContactsInfo()",
				"Unhandled Excpetion occured during update title.", this);
	}

	/**
	 * Applies one message event to the screen: 0 adds a message, 2 updates one, 5 and 7 add a
	 * group notification (7, a new group name, also renews the title) and 6 adds one and shows
	 * that this user is the only participant left. A failing screen call does not stop later
	 * events.
	 */
	private void apply(PresenterEvent event) {
		// The view is read once, so it cannot change under the switch.
		PresenterView target = view;
		if (target == null) {
			return;
		}
		try {
			switch (PresenterEvent.getType(event)) {
				case 0:
					target.addMessage(PresenterEvent.getMessage(event));
					break;
				case 2:
					target.updateMessage(PresenterEvent.getMessage(event));
					break;
				case 5:
					target.addGroupNotification(PresenterEvent.getInfo(event));
					break;
				case 6:
					target.addGroupNotification(PresenterEvent.getInfo(event));
					target.setGroupBanner(5, true);
					break;
				case 7:
					target.addGroupNotification(PresenterEvent.getInfo(event));
					target.setConversationTitle(getTitle());
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Logger.log("INFO", "CONV_PRESENTER: handleEvent(): " + e);
		}
	}

	// ---- access for the listeners and tasks of this package ----

	static PresenterView getView(ConversationPresenter presenter) {
		return presenter.view;
	}

	static Conversation getConversationFor(ConversationPresenter presenter) {
		return presenter.conversation;
	}

	static Object getLock(ConversationPresenter presenter) {
		return presenter.lock;
	}

	static boolean isClosedFor(ConversationPresenter presenter) {
		return presenter.closed;
	}

	static Localizer getStrings(ConversationPresenter presenter) {
		return presenter.strings;
	}

	static SyncStateListener getConversationListener(ConversationPresenter presenter) {
		return presenter.contactListener;
	}

	/**
	 * Only closed is read under the lock; the screen is updated outside it. Events that reach here
	 * after release() are dropped.
	 */
	static void handleEvent(ConversationPresenter presenter, PresenterEvent event) {
		synchronized (presenter.lock) {
			if (presenter.closed) {
				return;
			}
		}
		presenter.apply(event);
	}

	/** Messages are matched to this conversation by number, so number formats may differ. */
	static boolean belongsToConversation(ConversationPresenter presenter, Message message) {
		Conversation conversation = presenter.conversation;
		return message != null && conversation != null
				&& ContactManager.isSameNumber(message.getID(), conversation.getID());
	}

	static int getMode(ConversationPresenter presenter) {
		return presenter.mode;
	}

	static void resetMode(ConversationPresenter presenter, int mode) {
		presenter.mode = mode;
	}

	static void refreshContactInfo(ConversationPresenter presenter) {
		presenter.refreshContactInfo();
	}

	static void sendInviteSms(ConversationPresenter presenter, String number) {
		presenter.sendInviteSms(number);
	}

	/** Downloads the picture of the field once the roaming warning was accepted. */
	static void sendWhenConnectedFor(ConversationPresenter presenter, MessageField field) {
		// This is static, so it holds for every conversation for the rest of the run.
		roamingWarningShown = true;
		presenter.downloadPicture(field);
	}

	static void logMessageFor(ConversationPresenter presenter, String text) {
		Logger.log("INFO", "CONV_PRESENTER: " + text);
	}

	/**
	 * Sets registered to the given value, true or false.
	 */
	static void clearRegistered(ConversationPresenter presenter, boolean registered) {
		presenter.registered = registered;
	}

	static String getPendingText(ConversationPresenter presenter) {
		return presenter.pendingText;
	}

	static void setPendingText(ConversationPresenter presenter, String text) {
		presenter.pendingText = text;
	}

	static void retryMessageFor(ConversationPresenter presenter, Message message) {
		presenter.resendMessage(message);
	}

	static void sendPreparedMessage(ConversationPresenter presenter, Message message, MessageField field) {
		presenter.viewPicture(message, field);
	}
}
