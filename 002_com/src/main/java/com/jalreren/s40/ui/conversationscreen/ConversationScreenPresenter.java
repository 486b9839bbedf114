/*
 * Connects one conversation's screen to the data manager, the contact manager and the network API.
 * It loads the history, sends text and picture messages, and reacts to delivery, receipt,
 * download, typing and group events. initializePresenter must run after construction, because it
 * fills the manager fields and registers the two inner listeners that most methods and callbacks
 * rely on; release unregisters them and clears the state. User sends and listener callbacks both
 * turn their results into PendingUpdate items, which pass through updateMessages and processUpdate
 * before they reach the screen. The isRegistered flag is checked before any text, picture or
 * resend goes out.
 */
package com.jalreren.s40.ui.conversationscreen;

import com.sun.lwuit.Display;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.DataManagerListener;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.IViberDataManager;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.contacts.BaseContactListListener;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.DownloadingScreen;
import com.jalreren.s40.ui.LocationScreen;
import com.jalreren.s40.ui.ViewPhotoScreen;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ContextMenu;
import com.jalreren.s40.ui.components.GroupNotificField;
import com.jalreren.s40.ui.components.MessageField;
import com.jalreren.s40.ui.components.MessageFieldBase;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.util.LocationHelper;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ConversationScreenPresenter implements IConversationScreenPresenter {
	/**
	 * Screen that receives every UI change made here; release sets it to null.
	 */
	private IConversationScreen conversationScreen = null;
	
	private IViberAPI viberAPI = null;
	
	private IViberDataManager dMgr = null;
	private ContactManager contactMgr = null;
	private ViberSettings viberSettings = null;
	
	/**
	 * Conversation this presenter serves. Incoming events are matched against its ID with
	 * ContactManager.isSimilarNumbers rather than exact equality.
	 */
	private Conversation curConversation = null;
	
	/**
	 * Both listener instances are kept so that release can unregister the same objects that
	 * initializePresenter registered.
	 */
	private ContactListListener contactListener;
	private ConversationEventsListener cel;
	private String shortContactName = null;
	
	/**
	 * Whether the peer can receive messages; group conversations always count as registered. It
	 * starts true, is recomputed in initializePresenter, updateContactsInfo and
	 * checkIfUserHasViber, and is forced to false by a matching leave notification.
	 */
	private boolean isRegistered = true;
	
	/**
	 * Read only in initializePresenter, where it decides whether the last unsent message is
	 * fetched or cleared.
	 */
	private boolean isStandardMode = true;
	
	/**
	 * FIFO queue of PendingUpdate items. It also serves as the monitor that guards the queue and
	 * isUpdating.
	 */
	private Vector pendingUpdates = new Vector();
	/**
	 * Chooses between draining the queue directly on the caller's thread and deferring the drain
	 * to the EDT.
	 */
	private boolean isUpdating = false;
	private LocationHelper locationHelper = null;
	
	/**
	 * True while the peer is shown as typing. The listener callbacks write it while holding the
	 * screen's monitor.
	 */
	private boolean isUserTyping = false;
	/**
	 * Time of the last local "typing" signal. It is also sent along with a later "stopped typing"
	 * signal.
	 */
	private long lastIAmTypingTime = 0;
	
	/**
	 * Picture path given to the second constructor; initializePresenter sends it once, after the
	 * screen is built.
	 */
	private String imageToSend = null;
	
	private static final int MESSAGES_UPDATE_TIMER = 100;
	
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	
	
	/**
	 * Only stores its arguments and logs the group type, so the conversation must be non-null; no
	 * manager or listener is touched until initializePresenter runs.
	 */
	public ConversationScreenPresenter(IConversationScreen conversationScreenInterface, Conversation conversation, boolean standardMode) {
		conversationScreen = conversationScreenInterface;
		this.curConversation = conversation;
		
		Logger.print("conv pres type conv " + this.curConversation.getGroupType());
		
		this.isStandardMode = standardMode;
	}
	
	/**
	 * Same as the first constructor, but also remembers a picture path that initializePresenter
	 * will send.
	 */
	public ConversationScreenPresenter(IConversationScreen conversationScreenInterface, Conversation conversation, String path, boolean standardMode) {
		conversationScreen = conversationScreenInterface;
		this.curConversation = conversation;
		this.isStandardMode = standardMode;
		this.imageToSend = path;
	}
	
	/**
	 * Wires the presenter to its managers and listeners, fills the screen with history and marks
	 * it read; any method that uses contactMgr, dMgr or viberAPI depends on this having run first.
	 */
	public void initializePresenter(){
		this.contactMgr = ContactManager.getInstance();
		
		contactListener = null;
		this.contactListener = new ContactListListener();
		this.contactMgr.addListener(this.contactListener);
		
		this.viberSettings = ViberSettings.getInstance();
		
		this.viberAPI = ViberAPIFactory.getViberAPI();
		
		this.dMgr = DataManagerFactory.getDataManager();
		
		locationHelper = LocationHelper.getInstance();
		
		// When no contact matches the ID, shortContactName keeps its previous value, which is null
		// on the first call.
		IViberContact contact = contactMgr.findContactByNumber(this.curConversation.getID());
		this.out("initializePresenter(): conv type: " + this.curConversation.getGroupType());
		if (contact != null) {
			this.shortContactName = contact.getShortName();
		}
		
		cel = null;
		this.cel = new ConversationEventsListener();
		// The listener is registered before the history is read, so events raised from this point
		// on reach this presenter.
		this.dMgr.registerListener(this.cel);
		
		// group type 0: single-contact conversation
		if (this.curConversation.getGroupType() == 0) {
			// Single-contact chats ask the contact manager; all other group types skip the check.
			this.isRegistered = this.contactMgr.isRegisteredNumber(this.curConversation.getID());
		} else {
			this.isRegistered = true;
		}
		
		// In standard mode with an unregistered peer, the last unsent message is requested; in
		// every other case the stored one is cleared.
		if (this.isStandardMode && !this.isRegistered) {
			this.dMgr.getLastUnsentMessageForConversation(this.curConversation);
		} else {
			this.dMgr.clearLastUnsentMessageForConversation(this.curConversation);
		}
		
		Message[] mssgs = this.dMgr.getMessagesForConversation(this.curConversation, null);
		Vector groupNotifs = this.dMgr.getGroupNotifications(this.curConversation);
		// History and group notifications go to the screen together with the configured style. All
		// messages are marked read only after the screen has been built.
		this.conversationScreen.initializeScreen(mssgs, groupNotifs, this.viberSettings.getConversationStyle());
		this.dMgr.setIsReadForAllConversationMessages(this.curConversation);
		// The picture is sent only after initializeScreen, because sendPictureMessage reads the
		// screen's location switch and queues an ADD_MESSAGE onto the screen.
		if (this.imageToSend != null) {
			this.sendPictureMessage(this.imageToSend);
		}
	}
	
	public boolean isSmartNotificationOn() {
		return this.curConversation.isSmartNotificationOn();
	}
	
	/**
	 * Toggles by reading the current value, so two calls restore the original setting.
	 */
	public void changeSmartNotificationOn() {
		this.curConversation.setSmartNotificationOn(!this.isSmartNotificationOn());
	}

	/**
	 * Falls back to the raw conversation ID when no name is found. For example, an ID "12345" with
	 * a null or "" name yields "12345".
	 */
	public String getTitleTextForConversationScreen() {
		String number = this.curConversation.getID();
		String name = contactMgr.getContactNameByNumber(number);
		if (name == null || name.length() == 0) {
			return number;
		}
		
		return name;
	}

	
	/**
	 * Called on every contact-list change. It refreshes isRegistered and shortContactName with the
	 * same rules as initializePresenter, except that a missing contact now resets the short name
	 * to null.
	 */
	private void updateContactsInfo() {
		if (this.curConversation != null && this.contactMgr != null) {
			final String number = this.curConversation.getID();
			if (this.curConversation.getGroupType() == 0){
				this.isRegistered = this.contactMgr.isRegisteredNumber(this.curConversation.getID());
			} else {
				this.isRegistered = true;
			}
			IViberContact contact = this.contactMgr.findContactByNumber(number);
			if (contact != null) {
				this.shortContactName = contact.getShortName();
			} else {
				this.shortContactName = null;
			}
			
			// The title change is posted with callSerially so that the screen is touched on the
			// LWUIT EDT, whatever thread delivered the contact event. The name is looked up again
			// when the task runs, not when it is posted.
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					ConversationScreenPresenter.this.conversationScreen.updateTitle(ConversationScreenPresenter.this.contactMgr.getContactNameByNumber(number));
				}
				
			});
		}		
	}
	
	/**
	 * The conversation ID is used as the group ID. Contact info and title are refreshed only when
	 * renameGroup reports success.
	 */
	public void renameGroup(String newName) {
		ViberGroupContacts group = this.contactMgr.getGroupByID(this.getCurConversation().getID());
		if (group.renameGroup(newName)) {
			this.updateContactsInfo();
		}
	}
	/**
	 * @return false if the contact isn't registered and the message wasn't sent,
	 * 		   true otherwise
	 */
	public boolean sendTextMessage(String text) {
		// Returns true for null or empty text, even though nothing is sent. With location on and
		// no fix yet, it sends coordinates 0,0 and sets the waiting flag; for example, (text, 0,
		// 0, true).
		boolean sent = true;
		if (text != null && text.length() > 0) {
			float latitude = 0;
			float longitude = 0;
			boolean isWaitingForLocation = false;
			if(conversationScreen.isLocationOn()){
				LocationHelper.LocationCoordinates location = locationHelper.getLocationCoordinates();
				if(location != null){
					Logger.print("Loc got ");
					latitude = location.latitude;
					longitude = location.longitude;
				} else {
					Logger.print("Loc wait ");
					isWaitingForLocation = true;
				}
			}
			sent = this.sendTextMessage(text, latitude, longitude, isWaitingForLocation);
		}
		
		return sent;
	}

	public MessageFieldBase createGroupNotification(GroupNotification notif) {
		GroupNotificField res =new GroupNotificField(notif);
		
		return res;
	}
	/**
	 * Builds a field whose action callbacks route resend, cancel, view and focus events back to
	 * this presenter and its screen.
	 */
	public MessageField createMessageField(Message message) {
		return MessageField.getMessageField(message, "", new MessageField.IMessageFieldAction() {
			public void resend(MessageField field) {
				if (field != null) {
					ConversationScreenPresenter.this.resendMessage(field.getMessage());
				}
			}
			
			public void cancel(MessageField field) {
				if (field != null) {
					Message message = field.getMessage();
					ConversationScreenPresenter.this.dMgr.cancelMessage(message);
					// After cancelling, the field is queued for an UPDATE_MESSAGE so that it
					// redraws with the new status.
					ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
				}
			}
			
			public void viewContent(MessageField field) {
				if (field != null) {
					Message message = field.getMessage();
					// message type 1: picture
					if (message != null && message.getMessageType() == 1) {
						// Only picture messages open content, which keeps the cast inside
						// viewPicture valid.
						ConversationScreenPresenter.this.viewPicture(message, field);
					}
				}
			}
			
			public void viewLocation(Message message) {
				if (message != null) {
					// Both coordinates must be non-zero, so a message with latitude 0 and
					// longitude 12.5 opens no location screen.
					if (message.getLatitude() != 0 && message.getLongitude() != 0) {
						String locationTitle = null;
						// direction 1: incoming message
						if (1 != message.getDirection()) {
							// A title is supplied only when the direction is not 1; in the other
							// case LocationScreen receives null.
							locationTitle = ConversationScreenPresenter.this.getTitleTextForConversationScreen();
						}
						
						new LocationScreen(locationTitle, message.getLatitude(), message.getLongitude(), ConversationScreenPresenter.this.conversationScreen.getScreen());
					}
				}
				
			}

			// Gaining focus stores the field on the screen, and losing focus clears it; both
			// refresh the title and reset the default command to the non-changed state.
			public void onFocusGained(MessageField field) {
				ConversationScreenPresenter.this.conversationScreen.saveMessageField(field);
				ConversationScreenPresenter.this.conversationScreen.updateTitle();
				ConversationScreenPresenter.this.conversationScreen.changeDefaultCommand(false);
			}

			public void onFocusLost(MessageField field) {
				ConversationScreenPresenter.this.conversationScreen.saveMessageField(null);
				ConversationScreenPresenter.this.conversationScreen.updateTitle();
				ConversationScreenPresenter.this.conversationScreen.changeDefaultCommand(false);
			}

			public void onFocusModeChanged(int mode) {
				boolean changeSK = false;
				// Any non-zero focus mode switches the default command; mode 0 restores it.
				if(mode != 0) {
					changeSK = true;
				}				
				ConversationScreenPresenter.this.conversationScreen.changeDefaultCommand(changeSK);
			}
		});
	}
	
	/**
	 * Acts only on messages with status 0. It returns false only when the peer is unregistered;
	 * messages with any other status are left alone and the result is true.
	 */
	private boolean resendMessage(Message message) {
		boolean sent = true;
		// status 0: unsent
		if (message != null && 0 == message.getMessageStatus()) {
			if (!this.isRegistered) {
				sent = false;
			} else {
				this.dMgr.resendMessage(message);
				this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
			}
		}
		
		return sent;
	}
	
	/**
	 * When the full image is on disk, opens the viewer, releases this screen and builds a
	 * thumbnail if none is recorded. Otherwise it downloads the image, asking first when roaming.
	 */
	private void viewPicture(Message message, final MessageField field) {
		PictureMessage pictureMsg = (PictureMessage)message;
		if (pictureMsg != null) {
			if(pictureMsg.getImageURL() != null && MediaContentHelper.isFileExists(pictureMsg.getImageURL())){
				new ViewPhotoScreen((PictureMessage)message, this.curConversation);
				this.conversationScreen.release();
				
				if(pictureMsg.getThumbnailURL() == null || pictureMsg.getThumbnailURL().equals("")){
					pictureMsg.setThumbnailURL(MediaContentHelper.prepareImageForSendingThumbnail(pictureMsg.getImageURL()));
				}
			} else {// download
				if (!NetworkHelper.isRoaming()) {
					this.downloadPicture(field);
				} else {
					this.showRoamingDialog(new UserDesicionListener() {
						public void onUserAgreed() {
							ConversationScreenPresenter.this.downloadPicture(field);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Shows the downloading screen before the transfer starts. The download runs on a new thread
	 * so the UI thread is not blocked, and its result arrives through onDownloadingComplete or
	 * onDownloadingFailed.
	 */
	private void downloadPicture(final MessageField messageField) {
		new DownloadingScreen(this.curConversation).show();
		
		new Thread(new Runnable() {
			public void run() {
				if (messageField != null) {
					Message message = messageField.getMessage();
					if (isPictureLoadingAllowed()) {
						ConversationScreenPresenter.this.dMgr.downloadMedia(message);
					}
				}
			}
		}).start();
	}
	
	/**
	 * The alert is released before the listener runs. The listener is called only for the OK
	 * command, so choosing cancel just closes the alert.
	 */
	private void showRoamingDialog(final UserDesicionListener listener) {
		final Alert roamingAlert = new Alert(null);
		roamingAlert.setString(this.resBundle.getString("CURRENTLY_IN_ROAMING"));
		final Command cancelCmd = new Command(this.resBundle.getString("CANCEL"), Command.CANCEL, 1);
		final Command okCmd = new Command(this.resBundle.getString("CONTINUE_BUTTON"), Command.OK, 1);
		roamingAlert.addCommand(okCmd);
		roamingAlert.addCommand(cancelCmd);
		roamingAlert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				roamingAlert.release();
				if (c == okCmd) {
					listener.onUserAgreed();
				}
			}
		});
		roamingAlert.show();
	}
	
	private boolean isPictureLoadingAllowed() {
		return true;
	}
	
	/**
	 * If the peer is unregistered, returns false and prompts for an invite. Otherwise it stops the
	 * local typing signal, sends through the single or group path by group type, and queues the
	 * returned message as an ADD_MESSAGE.
	 */
	private boolean sendTextMessage(String text, float latitude, float longitude, boolean isWaitingForLocation) {
		Logger.print("ConversationScreenPresenter.sendTextMessage: latitude = " + latitude + " longitude = " + longitude);
		
		boolean sent = false;
		if (text != null && text.length() > 0) {
			if (!this.isRegistered) {
				sent = false;
				this.checkIfUserHasViber();
				this.out("sendTextMessage(): not registered");
			} else {
				this.sendIsTyping(false);
				
				TextMessage message = null;
				if (this.curConversation.getGroupType() == 0) {
					message = this.dMgr.sendTextMessage(text, this.curConversation.getID(), latitude, longitude, isWaitingForLocation);
					
				} else {
					message = this.dMgr.sendGroupTextMessage(text, this.curConversation.getID(), latitude, longitude, isWaitingForLocation);
					
				}
				this.updateMessages(new PendingUpdate(PendingUpdate.ADD_MESSAGE, message));
				sent = true;
			}
		}
		
		return sent;
	}
	
	/**
	 * Queues a UI change and drains it. The first caller that finds isUpdating false applies the
	 * head of the queue at once on its own thread. Later callers schedule another drain on the
	 * LWUIT EDT without waiting for it. Everything runs while
	 * holding the pendingUpdates lock, so producers are serialized. A null update is ignored and
	 * does not start a drain.
	 */
	private void updateMessages(PendingUpdate update) {
			if (update != null) {
				synchronized (this.pendingUpdates) {
					this.pendingUpdates.addElement(update);
					
					// Trace from isUpdating false: call one sets it true and drains directly; call
					// two sees true, defers a drain and sets it false; call three drains directly
					// again. Each pass pops from the head of the queue, so items keep their order
					// whichever pass takes them.
					if (!this.isUpdating) {
						this.isUpdating = true;
						// processUpdate runs while this thread still holds the pendingUpdates
						// monitor. Java monitors are reentrant, so its own synchronized blocks do
						// not deadlock.
						this.processUpdate();	
					} else {
						// Schedules processUpdate on the EDT without blocking the caller.
						// isUpdating is then cleared, so the next caller drains directly again.
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								ConversationScreenPresenter.this.processUpdate();
							}
							
						});
						this.isUpdating = false;
					}
				}
			}		
	}
	
	/**
	 * Applies at most one queued item per call. When it runs from an EDT task, the monitor is held
	 * only while popping and checking, not while the screen is changed.
	 */
	private void processUpdate() {
		// release sets the queue to null, so a drain already scheduled on the EDT just returns.
		if (this.pendingUpdates == null) {
			return;
		}
		PendingUpdate update = null;
		synchronized (this.pendingUpdates) {
			if (!this.pendingUpdates.isEmpty()) {
				update = (PendingUpdate)this.pendingUpdates.firstElement();
				this.pendingUpdates.removeElementAt(0);
				
			}
		}
		
		if (update != null) {
			try {
				// Only ADD_MESSAGE, UPDATE_MESSAGE and ADD_GROUP_NOTIF reach the screen; any other
				// type is dropped. An exception from the screen is discarded, and draining goes
				// on.
				switch (update.type) {
					case PendingUpdate.ADD_MESSAGE:
						this.conversationScreen.addNewMessageField(update.message);
						break;
					case PendingUpdate.UPDATE_MESSAGE:
						this.conversationScreen.updateMessageField(update.message);
						break;
					case PendingUpdate.ADD_GROUP_NOTIF:
						this.conversationScreen.addGroupNotification(update.gnotification);
						break;
				}
			} catch (Exception e) {
			}
		}
		// If items remain, another single-item pass is posted to the EDT. For example, three
		// queued items take three passes, the last of which finds the queue empty and posts
		// nothing.
		synchronized (this.pendingUpdates) {
			if (!this.pendingUpdates.isEmpty()) {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						ConversationScreenPresenter.this.processUpdate();
					}
				});
				this.isUpdating = false;
			}
		}
	}
	
	/**
	 * The message's ID is treated as the number to compare with the conversation ID; a null
	 * message never matches.
	 */
	private boolean isCurrentConversation(Message message) {
		boolean belongs = false;
		if (message != null) {
			belongs = this.isCurrentConversation(message.getID());
		}
		
		return belongs;
	}
	
	/**
	 * Returns false for a null or empty number, and after release has cleared curConversation.
	 * Otherwise it uses similar-number matching, not string equality.
	 */
	private boolean isCurrentConversation(String phoneNumber) {
		boolean belongs = false;
		if (phoneNumber != null && phoneNumber.length() > 0 && this.curConversation != null) {
			if (ContactManager.isSimilarNumbers(phoneNumber, this.curConversation.getID())) {
				belongs = true;
			}
		}
		
		return belongs;
	}
	
	/**
	 * One queued screen change. The message constructor leaves gnotification null, and the
	 * notification constructor leaves message null; processUpdate reads the field that matches the
	 * type.
	 */
	private static final class PendingUpdate {
		private static final int UNKNOWN_UPDATE			 = -1;
		private static final int ADD_MESSAGE 			 = 0;
		private static final int DELETE_MESSAGE 		 = 1;
		private static final int UPDATE_MESSAGE 		 = 2;
		private static final int DELETE_ALL_MESSAGES 	 = 3;
		private static final int LOAD_EARLIER_MESSAGES 	 = 4;
		private static final int ADD_GROUP_NOTIF		 = 5;
		
		private int type = UNKNOWN_UPDATE;
		private Message message = null;
		private GroupNotification gnotification = null;
		
		private PendingUpdate(int type, Message message) {
			this.type = type;
			this.message = message;
		}
		private PendingUpdate(int type, GroupNotification notif) {
			this.type = type;
			this.gnotification = notif;
		}
	}
	
	/**
	 * Receives data-manager events. Most handlers filter to the current conversation and queue an
	 * update; the boolean results report whether the conversation was in view.
	 */
	private class ConversationEventsListener extends DataManagerListener {
		public void onMessageDelivered(Conversation conversation, Message message) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
			}
		}
		
		/**
		 * An incoming message ends the peer's typing indicator. The history is revalidated under
		 * the same screen monitor that onUserIsTyping uses.
		 */
		public boolean onMessageReceived(Conversation conversation, final Message message) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				synchronized (ConversationScreenPresenter.this.conversationScreen.getScreen()) {
					if (ConversationScreenPresenter.this.isUserTyping) {
						ConversationScreenPresenter.this.isUserTyping = false;
						ConversationScreenPresenter.this.conversationScreen.getHistoryContainer().revalidate();
					}
				}
				
				// Compares object identity with the current form, so the message is marked read
				// only while this very screen is displayed; that same flag is the return value.
				boolean isVisible = (Display.getInstance().getCurrent() == ConversationScreenPresenter.this.conversationScreen);
				if (isVisible) {
					ConversationScreenPresenter.this.dMgr.setIsReadForMessage(message);
				}
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.ADD_MESSAGE, message));
				return isVisible;
			}
			
			return false;
		}
		
		public void onMessageSent(Conversation conversation, Message message) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
			}
		}
		
		public boolean onMessageUnsent(Conversation conversation, Message message, int reason) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
				// Every unsent message updates its field, but only reason 1 also shows a dialog,
				// posted to the EDT.
				switch (reason) {
					// no connection
					case 1:
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								ConversationScreenPresenter.this.conversationScreen.showInfoDialog(ConversationScreenPresenter.this.resBundle.getString("NO_CONNECTIVITY"), 
								ConversationScreenPresenter.this.resBundle.getString("NO_INTERNET_CONNECTION"));
							}
						});
						break;
				}
				
				return ConversationScreenPresenter.this.conversationScreen.isConversationVisible();
			} 
			
			return false;
		}
		
		public void onNotificationReceived(ViberNotification notification) {
			if (notification != null) {
				try {
					// Type 2 is cast to ContactLeaveNotification and compared with exact string
					// equality. On a match, the peer is marked unregistered, pending sends to it
					// are stopped, and checkIfUserHasViber re-queries and may offer an invite. Any
					// exception, a failed cast included, is ignored.
					switch (notification.getType()) {
						case 2:
							ConversationScreenPresenter.this.out("onNotificationReceived(): CONTACT_LEAVE_NOTIFICATION");
							if (ConversationScreenPresenter.this.curConversation.getID().equals(((ContactLeaveNotification)notification).getPhoneNumber())) {
								ConversationScreenPresenter.this.isRegistered = false;
								ConversationScreenPresenter.this.dMgr.stopMessageSending(ConversationScreenPresenter.this.curConversation.getID());
								
								ConversationScreenPresenter.this.checkIfUserHasViber();
							}
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Not filtered by conversation. It acts only when a DownloadingScreen is the current form
		 * and the message is a picture: it opens a fresh conversation screen, releases this one
		 * and shows the alert there. A reason other than 1 to 3 leaves both the title and the text
		 * null.
		 */
		public void onDownloadingFailed(Conversation conversation, final Message message, final int reason) {
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					if (Display.getInstance().getCurrent() instanceof DownloadingScreen) {
						if (message.getMessageType() == 1) {
							IConversationScreen screen = new ConversationScreen(ConversationScreenPresenter.this.curConversation, true);
							ConversationScreenPresenter.this.conversationScreen.release();
							
							String title = null;
							String text = null;
							switch (reason) {
								// no connection
								case 1:
									title = ConversationScreenPresenter.this.resBundle.getString("NO_CONNECTIVITY");
									text = ConversationScreenPresenter.this.resBundle.getString("NO_INTERNET_CONNECTION");
									break;
								// no service
								case 2:
									title = ConversationScreenPresenter.this.resBundle.getString("NO_SERVICE");
									text = ConversationScreenPresenter.this.resBundle.getString("NO_SERVICE_TEXT");
									break;							
								// downloading failed
								case 3:
									title = ConversationScreenPresenter.this.resBundle.getString("UNAVAILABLE_MESSAGE");
									text = ConversationScreenPresenter.this.resBundle.getString("MESSAGE_IS_NOT_AVAILABLE");
									break;
							}
							screen.showAlert(title, text);
						}
					}
				}
			});
		}
		
		/**
		 * The field update is limited to this conversation, but the viewer opens for any picture
		 * whose download finishes while a DownloadingScreen is still current.
		 */
		public void onDownloadingComplete(Conversation conversation, final Message message) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
			}
			
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					if (Display.getInstance().getCurrent() instanceof DownloadingScreen) {
						if (message.getMessageType() == 1) {
							new ViewPhotoScreen((PictureMessage)message, ConversationScreenPresenter.this.curConversation);
							ConversationScreenPresenter.this.conversationScreen.release();
						}
					}
				}
			});
		}
		
		public void onUserIsTyping(Conversation conversation, boolean isTyping) {
			if (conversation != null) {
				if (ConversationScreenPresenter.this.curConversation != null) {
					if (ContactManager.isSimilarNumbers(conversation.getID(), ConversationScreenPresenter.this.curConversation.getID())) {
						synchronized (ConversationScreenPresenter.this.conversationScreen.getScreen()) {
							// Revalidates only when the state actually changes, so repeated
							// identical typing signals cause no relayout.
							if (isTyping != ConversationScreenPresenter.this.isUserTyping) {
								ConversationScreenPresenter.this.isUserTyping = isTyping;
								ConversationScreenPresenter.this.conversationScreen.getHistoryContainer().revalidate();
							}
						}
					}
				}
			}
		}
		
		public void onMessagePictureResized(Message message) {
			if (ConversationScreenPresenter.this.isCurrentConversation(message)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.UPDATE_MESSAGE, message));
			}
		}

		public void onGroupChanged(Conversation conversation, GroupNotification notif) {
			// Matches by Conversation.equals, not by similar numbers as the other handlers do.
			if (conversation.equals(ConversationScreenPresenter.this.curConversation)) {
				ConversationScreenPresenter.this.updateMessages(new PendingUpdate(PendingUpdate.ADD_GROUP_NOTIF, notif));
			}
		}
		
	}
	
	/**
	 * Any single or bulk contact change reruns updateContactsInfo; the changed contact itself is
	 * not inspected.
	 */
	private class ContactListListener extends BaseContactListListener {		
		public void onContactUpdated(IViberContact contact) {
			ConversationScreenPresenter.this.updateContactsInfo();
		}
		
		public void onContactsUpdated() {
			ConversationScreenPresenter.this.updateContactsInfo();
		}
		
	}
	
	/**
	 * sendIsTyping(false) must run before curConversation is cleared, because sendIsTyping skips
	 * the API call when the conversation is null. Listeners are removed first so that no callback
	 * reaches the fields after they are nulled.
	 */
	public void release() {
		this.contactMgr.removeListener(this.contactListener);
		this.contactListener = null;
		this.dMgr.unregisterListener(this.cel);
		this.sendIsTyping(false);
		this.cel = null;
		this.curConversation = null;
		this.pendingUpdates = null;
		this.conversationScreen = null;
		resBundle = null;
	}
	
	private void out(String str) {
		Logger.print("CONV_PRESENTER: " + str);
	}

	public void createPictureMessage() {
		if (this.curConversation != null) {
			// Mode 3 and the conversation are handed to the photo manager, which carries on the
			// picture selection.
			ViberApplicationManager.getInstance().getPhotoManager().setPhotoManagerModeAndConversation(3, this.curConversation);
		}
	}
	
	/**
	 * Same location handling as the text path. For a peer with no fix yet, it sends coordinates
	 * 0,0 with the waiting flag set.
	 */
	public boolean sendPictureMessage(String path) {
		boolean sent = true;
		float latitude = 0;
		float longitude = 0;
		boolean isWaitingForLocation = false;
		if(conversationScreen.isLocationOn()){
			LocationHelper.LocationCoordinates location = locationHelper.getLocationCoordinates();
			if(location != null){
				Logger.print("Loc got ");
				latitude = location.latitude;
				longitude = location.longitude;
			} else {
				Logger.print("Loc wait ");
				isWaitingForLocation = true;
			}
		}
		sent = this.sendPictureMessage(path, latitude, longitude, isWaitingForLocation);
		
		return sent;
	}
	
	/**
	 * Returns false for a null or empty path, or for an unregistered peer. It returns true as soon
	 * as the roaming dialog is shown, before the user chooses, and the send happens only if they
	 * continue.
	 */
	private boolean sendPictureMessage(final String path, final float latitude, final float longitude, final boolean isWaitingForLocation) {
		Logger.print("ConversationScreenPresenter.sendPictureMessage: latitude = " + latitude + " longitude = " + longitude + " filePath: " + path);
		
		boolean sent = false;
		if (path != null && !path.equals("")) {
			if (!this.isRegistered) {
				this.checkIfUserHasViber();
			} else {
				if (!NetworkHelper.isRoaming()) {
					sent = true;
					this.sendPictureMsg(path, latitude, longitude, isWaitingForLocation);
				} else {
					sent = true;
					this.showRoamingDialog(new UserDesicionListener() {
						public void onUserAgreed() {
							ConversationScreenPresenter.this.sendPictureMsg(path, latitude, longitude, isWaitingForLocation);
						}
					});
				}
			}
		}
		
		return sent;
	}
	
	/**
	 * Picks the single or group send by group type, then queues the returned message as an
	 * ADD_MESSAGE.
	 */
	private void sendPictureMsg(final String path, final float latitude, final float longitude, final boolean isWaitingForLocation){
		PictureMessage message = null;
		if (this.curConversation.getGroupType() == 0) {
			message = this.dMgr.sendPictureMessage(path, this.curConversation.getID(), latitude, longitude, isWaitingForLocation);
		} else {
			message = this.dMgr.sendGroupPictureMessage(path, this.curConversation.getID(), latitude, longitude, isWaitingForLocation);
		}
		this.updateMessages(new PendingUpdate(PendingUpdate.ADD_MESSAGE, message));
	}
	
	public boolean isUserTyping() {
		return this.isUserTyping;
	}
	
	public Conversation getCurConversation() {
		return curConversation;
	}

	/**
	 * Synchronized so that the timestamp and the API call stay paired. Only a true signal
	 * refreshes the time: typing at time T and then stopping sends false with T. It does nothing
	 * before initializePresenter or after release.
	 */
	public synchronized void sendIsTyping(boolean isTyping) {
		if (isTyping) {
			this.lastIAmTypingTime = System.currentTimeMillis();
		}
		if (this.curConversation != null && this.viberAPI != null) {
			this.viberAPI.sendIsTyping(this.curConversation.getID(), isTyping, this.lastIAmTypingTime);
		}
	}
	public String getShortContactName() {
		return shortContactName;
	}

	
	public String getDraftMessageForConversation() {
		return this.dMgr.getDraftMessageForConversation(this.curConversation);
	}

	/**
	 * The conversation comes from the caller rather than curConversation, so a draft can be saved
	 * for any conversation.
	 */
	public void saveDraftMessageForConversation(Conversation conversation, String text) {
		this.dMgr.saveDraftMessageForConversation(conversation, text);	
	}
	
	public void saveLocationStateForConversation(Conversation conversation, boolean state) {
		this.dMgr.saveLocationStateForConversation(conversation, state);	
	}
	
	public boolean getLocationStateForConversation(Conversation conversation) {
		return this.dMgr.getLocationStateForConversation(conversation);
	}
	
	public void setMutingForConversation(boolean isMuted) {
		this.curConversation.setMuted(isMuted);
	}

	public void deleteConversation() {
		this.dMgr.deleteConversation(this.curConversation);
	}

	/**
	 * Only single-contact conversations are checked. If the peer is unregistered, a dialog is
	 * posted to the EDT, and any command whose type is not CANCEL sends an invite SMS.
	 */
	public void checkIfUserHasViber() {
		this.out("checkIfUserHasViber()");
		if (this.curConversation.getGroupType() == 0) {
			this.isRegistered = this.contactMgr.isRegisteredNumber(this.curConversation.getID());
			if (!this.isRegistered) {
				String contactName = this.curConversation.getID();
				try {
					// The raw ID stays as the name only if the lookup throws; a lookup that
					// returns null passes null to the dialog.
					contactName = this.contactMgr.getContactNameByNumber(this.curConversation.getID());
				} catch (Exception e) {
				}
				
				final String name = contactName;
				
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						final Alert notificationAlert = ConversationScreenPresenter.this.conversationScreen.showContactDoesntHaveViberDialog(name);
						notificationAlert.setCommandListener(new CommandListener() {
	
							public void commandAction(Command c, Displayable d) {
								notificationAlert.release();
								if (c.getCommandType() != Command.CANCEL) {
									ConversationScreenPresenter.this.sendInviteSms(ConversationScreenPresenter.this.curConversation.getID());	
								}
							}
							
						});
						notificationAlert.show();
					}
				});
				
			}
		}
	}

	private void sendInviteSms(String number) {
		if (number != null) {
			String message = resBundle.getString("INVITE_MESSAGE_TEXT");
			// spaces are escaped for the platform request URL
			StringBuffer tmp1 = new StringBuffer();
			// Only spaces are escaped; every other character is copied unchanged. For example, "Hi
			// there" becomes "Hi%20there".
			for(int i = 0; i < message.length(); i++)
			{
				if(message.charAt(i) == ' ')
				{
					tmp1.append("%20");
				}
				else
				{
					tmp1.append(message.charAt(i));
				}
			}

			message = tmp1.toString();
			// The request asks the platform to open an SMS composer addressed to the number with
			// the invite body. A ConnectionNotFoundException is only printed.
			String platformRequestString = "localapp://sms/compose?to=" + number + ";mode=direct" +";body=" +message;
			try {
				((MIDlet)Viber.getInstance()).platformRequest(platformRequestString);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Group type 1 opens the contact screen with type 5, and every other type with 0. The new
	 * screen is created before this one is released.
	 */
	public void addParticipants() {
		int contactScrType = 0;
		// group type 1: group conversation
		if (this.curConversation.getGroupType() == 1) {
			contactScrType = 5;
		}
		
		new ContactScreen(contactScrType, this.curConversation);
		this.conversationScreen.release();
	}

	public void forwardViaViber(final Message message) {
		final String group = this.resBundle.getString("GROUP");
		final String contact = this.resBundle.getString("CONTACT");
		final String[] items = {group, contact};
		// The chosen item is matched by string equality against the two localized labels. The
		// contact choice opens screen type 7 and the group choice type 8; both pass along the
		// message and release this screen.
		final ContextMenu cMenu = new ContextMenu(this.resBundle.getString("FORWARD_TO"), items);
		cMenu.setContextMenuListener(new ContextMenu.ContextMenuListener() {
			public void actionOnItemPerformed(String item) {
				cMenu.dispose();
				if (item.equals(contact)) {
					new ContactScreen(7, ConversationScreenPresenter.this.curConversation, message);
					ConversationScreenPresenter.this.conversationScreen.release();
				} else if (item.equals(group)) {
					new ContactScreen(8, ConversationScreenPresenter.this.curConversation, message);
					ConversationScreenPresenter.this.conversationScreen.release();
				}
			}
			
		});
		
		// The menu is shown through callSerially, so it appears on the EDT after the current event
		// finishes.
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				cMenu.show();
			}
		});
	}
	
	/**
	 * Opens a new single-contact conversation (group type 0) in standard mode, then releases this
	 * screen.
	 */
	public void sendMessageTo(String phoneNumber) {
		Conversation conv = Conversation.create(phoneNumber, 0);
		new ConversationScreen(conv, true);
		this.conversationScreen.release();
	}

	/**
	 * Callback for showRoamingDialog, called only when the user picks the continue command.
	 */
	public interface UserDesicionListener {
		public void onUserAgreed();
	}	
	
}
