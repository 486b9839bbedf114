/*
 * Shows one conversation as a form: a scrolling history of message fields and group notifications,
 * an optional banner and an optional text input stacked in mainContainer. The constructors create
 * a ConversationScreenPresenter bound to this screen; initializeScreen then builds the layout from
 * the messages and notifications it is given, sets up the commands and shows the form. Focus
 * events and saveMessageField track which message field is focused, and updateCommands swaps the
 * message-specific soft-key commands to match. The nested InputTextField swaps in its own command
 * set while editing and sends completed text back through the presenter. release saves the draft
 * and location state, then tears down the containers and the presenter, so nothing may use the
 * presenter after it.
 */
package com.jalreren.s40.ui.conversationscreen;

import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.table.TableLayout;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.LocationScreen;
import com.jalreren.s40.ui.UIHelper;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ContextMenu;
import com.jalreren.s40.ui.components.MessageField;
import com.jalreren.s40.ui.components.MessageFieldBase;
import com.jalreren.s40.ui.components.ViberContainer;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.DateHelper;
import com.jalreren.s40.util.IComparator;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.SimpleSortingVector;
import com.jalreren.s40.util.ViberApplicationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * Acts as the presenter's view, its own command listener, a focus listener that drives command
 * updates, and a player listener that closes voice playback when it ends.
 */
public class ConversationScreen extends Form implements IConversationScreen, ActionListener, FocusListener, PlayerListener {
	/**
	 * Compared case-insensitively with NetworkHelper.getNetworkAvailability(); the location toggle
	 * is offered and acts only on a match.
	 */
	private static final String LOCATION_AVAILABLE = "available";
	private static final int CONVERSATION_SCREEN_BG_COLOR = 0xc9c9c9;
	private static final String UNMUTE_IMAGE = "/img/unmute_button.png";
	/**
	 * Grey used by drawUserIsTyping for the typing notice drawn over the history.
	 */
	private static final int IS_TYPING_COLOR = 0x8F8F8F;

	/** no element is focused **/
	private static final int NONE_FOCUSED = 0;
	/** focus is on picture message, that was sent or received by us **/
	private static final int PICTURE_MESSAGE_FOCUSED = 1;
	/** focus is on text message, that was sent or received by us **/
	private static final int TEXT_MESSAGE_FOCUSED = 2;

	/**
	 * Applied through setMaxSize to the input created in initializeScreen.
	 */
	private static final int MAX_MESSAGE_LENGTH = 1000;

	/**
	 * Banner kinds for createBanner; only the muting kind fills in the labels and button text, and
	 * the participants kind leaves them empty.
	 */
	private static final int BANNER_TYPE_MUTING = 4;
	private static final int BANNER_TYPE_PARTICIPANTS = 5;

	private static final int TITLE_BG = 0xffffff;

	/**
	 * createNewTitleContainer picks the name-only mode when no message is focused, and the
	 * name-and-time mode otherwise.
	 */
	private static final int ONLY_NAME_TITLE = 0;
	private static final int NAME_AND_TIME_TITLE = 1;

	/**
	 * Records whether commandReply or commandSelect is installed, so changeDefaultCommand swaps
	 * only when the state actually changes.
	 */
	private static final int STATE_REPLY = 0;
	private static final int STATE_SELECT = 1;

	/**
	 * Logs only after the form has been shown by the superclass.
	 */
	public void show() {
		super.show();
		Logger.print("ConversationScreen: show");
	}

	/**
	 * Starts as reply because commandReply is put into the standard command list.
	 */
	private int defaultCmdState = STATE_REPLY;

	/**
	 * Set by saveMessageField and cleared when the input gains focus or focus is lost; every
	 * message command acts on this field.
	 */
	private MessageField focusedMessage = null;
	/**
	 * Holds the state from the previous updateCommands call, so the next call knows whether the
	 * view-photo command is present and must be removed.
	 */
	private int focusState = NONE_FOCUSED;

	private IConversationScreenPresenter conversationScreenPresenter;
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	/**
	 * Set by InputTextField.restoreCommands and consumed once by the next focusGained, which then
	 * skips its command update.
	 */
	private boolean commandsRestored = false;

	/** commands **/
	private Command commandReply = new Command(resBundle.getString("REPLY"), 4, 1);
	private Command commandSelect = new Command(getSelectCommandText(), 4, 1);
	/**
	 * Commands are matched in actionPerformed by identity or equals against these fields, so a
	 * field must be reassigned whenever replaceCommand swaps in a new instance.
	 */
	private Command commandBack = new Command(resBundle.getString("BACK"), 3, 1);
	private Command commandTextInputBack = new Command(resBundle.getString("BACK"), 2, 0);
	private Command commandSendPhoto = new Command(resBundle.getString("SEND_PICTURE"), 8, 1);
	/**
	 * Built in initializeScreen once locationOn is known, and replaced by a freshly titled
	 * instance on each toggle.
	 */
	private Command commandLocationOnOff = null;
	private Command commandAddToContacts = new Command(resBundle.getString("ADD_TO_CONTACTS"), 8, 4);
	private Command commandOpenLocation = new Command(resBundle.getString("OPEN_LOCATION"), 8, 5);
	private Command commandForwardViaViber = new Command(resBundle.getString("FORWARD_VIA_VIBER"), 8, 5);
	private Command commandViewPhoto = new Command(resBundle.getString("VIEW_PICTURE"), 8, 1);
	private Command commandInsertSymbol = new Command(resBundle.getString("INSERT_SYMBOL"), 8, 1);
	private Command commandChangeLanguage = new Command(resBundle.getString("CHANGE_LANGUAGE"), 8, 2);
	/**
	 * Starts unnamed; initCommands sets its on/off title from the presenter before it can be
	 * shown.
	 */
	private Command commandSmartNotificationsOnOff = new Command("", 8, 2);
	private Command commandAddParticipantsToGroup = new Command(resBundle.getString("ADD_PARTICIPANTS"), 8, 5);
	private Command commandLeaveGroup = new Command(resBundle.getString("LEAVE_GROUP"), 8, 5);
	private Command commandRenameGroup = new Command(resBundle.getString("GROUP_NAME"), 8, 5);
	private Command commandViewParticipants = new Command(resBundle.getString("VIEW_PARTICIPANTS"), 8, 5);
	private Command commandSendVoice = new Command(resBundle.getString("SEND_VOICE_MSG"), 8, 1);
	private Command commandSave = new Command(resBundle.getString("SAVE"), 4, 1);
	/**
	 * Recreated in updateCommands for group conversations, with a label made from the "MESSAGE"
	 * string and the sender's short name or number.
	 */
	private Command commandSendPrivateMessage = null;

	/**
	 * Commands for when the input is hidden; filled by initCommands and added in reverse order by
	 * addStandardCommands.
	 */
	private Vector standardCmds = null;

	/** text input control **/
	private InputTextField textInput = null;

	/** container with message history **/
	ViberContainer historyContainer = null;

	/**
	 * Set by the open-location command; onShowCompleted clears it and opens the location screen.
	 */
	private boolean needToShowLocation = false;

	/** flag if text input is visible **/
	private boolean isTextInputActive = false;

	/** container, that holds the message history container **/
	private Container mainHistoryContainer = null;

	/** container, that contains all components **/
	private Container mainContainer = null;

	/** banner shown above the history, e.g. for muted conversations **/
	private Container banner = null;
	private Button bannerButton = null;

	/** phone number, that was selected for adding to contacts **/
	private String selectedPhoneNumber = null;

	/**
	 * Loaded from the presenter's saved per-conversation state in initializeScreen, flipped by the
	 * location command, and saved back in release.
	 */
	private boolean locationOn = false;
	
	/**
	 * Builds the screen in standard mode, then queues sending of the given message on the UI
	 * thread so it runs after the current UI work. Type 0 sends the text of a TextMessage and type
	 * 1 sends the image URL of a PictureMessage; a null message, any other type, or a mismatched
	 * class sends nothing.
	 */
	public ConversationScreen(final Message message, final Conversation conversation) {
		this(conversation, true);
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				if (message != null) {
					switch (message.getMessageType()) {
						case 0:
							if (message instanceof TextMessage) {
								conversationScreenPresenter.sendTextMessage(((TextMessage) message).getText());
							}
							break;
						case 1:
							if (message instanceof PictureMessage) {
								conversationScreenPresenter.sendPictureMessage(((PictureMessage) message).getImageURL());
							}
							break;
					}
				}
			}
		});
	}

	/**
	 * Each branch swaps only from the opposite state, so repeated calls with the same flag leave
	 * the commands untouched.
	 */
	public void changeDefaultCommand(final boolean toSelect) {
		if (toSelect) {
			if (defaultCmdState == STATE_REPLY) {
				replaceCommand(commandReply, commandSelect);
				defaultCmdState = STATE_SELECT;
			}
		} else {
			if (defaultCmdState == STATE_SELECT) {
				replaceCommand(commandSelect, commandReply);
				defaultCmdState = STATE_REPLY;
			}
		}
	}

	/**
	 * Creates the presenter bound to this screen and initializes it; the layout itself is built
	 * only in initializeScreen.
	 */
	public ConversationScreen(Conversation conversation, boolean standardMode) {
		Logger.print("== ConversationScreen entered");
		conversationScreenPresenter = new ConversationScreenPresenter(this, conversation, standardMode);
		conversationScreenPresenter.initializePresenter();
	}

	/**
	 * Same as the standard constructor, but also hands fileURL to the presenter.
	 */
	public ConversationScreen(Conversation conversation, boolean standardMode, String fileURL) {
		Logger.print("== ConversationScreen entered");
		conversationScreenPresenter = new ConversationScreenPresenter(this, conversation, fileURL, standardMode);
		conversationScreenPresenter.initializePresenter();
	}

	/** makes all initializations **/
	public void initializeScreen(Message[] messagesArray, Vector groupNotifs, int conversationStyle) {
		// Clears any default virtual keyboard before the form is built; the title text comes from
		// the presenter.
		Display.getInstance().setDefaultVirtualKeyboard(null);
		this.setNativeTitle((conversationScreenPresenter.getTitleTextForConversationScreen()));
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		this.getStyle().setBgColor(CONVERSATION_SCREEN_BG_COLOR);

		// Overrides paintGlass so the "is typing" notice is drawn over the history after the
		// container's children have been painted.
		mainContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS)) {
			public void paintGlass(Graphics g) {
				super.paintGlass(g);
				drawUserIsTyping(g);
			}
		};
		
		mainHistoryContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		historyContainer = new ViberContainer(new BoxLayout(BoxLayout.Y_AXIS));
		
		// Key presses in the history are passed to the focused message field, if one is set, so
		// that field handles its own keys.
		historyContainer.setKeyPressListener(new ViberContainer.IViberKeyPressListener() {
			public void onKeyPress(int keyCode) {
				if (focusedMessage != null) {
					focusedMessage.keyPressed(keyCode);
				}
			}
		});

		if (messagesArray != null) {
			// Merges message fields and group notifications ordered by time sent. The long
			// difference is mapped to -1, 0 or 1 rather than cast to int, because a cast could
			// wrap for large gaps. For example, times 5000 and 3000 give a difference of 2000, so
			// the comparator returns 1.
			SimpleSortingVector messageFieldsObjs = new SimpleSortingVector() {
				{
					setSort(true);
					setSortComparator(new IComparator() {
						public int compare(Object o1, Object o2) {
							MessageFieldBase elem1 = (MessageFieldBase) o1;
							MessageFieldBase elem2 = (MessageFieldBase) o2;
							long difference = elem1.getTimeSent() - elem2.getTimeSent();
							int compareValue = 0;
							if (difference < 0) {
								compareValue = -1;
							} else if (difference > 0) {
								compareValue = 1;
							}
							return compareValue;
						}

					});
				}
			};
			
			// Fields the presenter returns as null are skipped, so a message it cannot render
			// simply does not appear.
			for (int i = 0; i < messagesArray.length; i++) {
				Logger.print("in conv mess type = " + messagesArray[i].getGroupType());
				Logger.print("in conv phone num: " + messagesArray[i].getPhoneNumber());
				MessageField messageField = conversationScreenPresenter.createMessageField(messagesArray[i]);
				if (messageField != null) {
					messageFieldsObjs.addElement(messageField);
				}
			}
			
			// groupNotifs is read only when messagesArray is non-null, and in that case it must
			// not be null.
			for (int i = 0; i < groupNotifs.size(); i++) {
				MessageFieldBase messageField = conversationScreenPresenter.createGroupNotification((GroupNotification) groupNotifs.elementAt(i));
				if (messageField != null) {
					messageFieldsObjs.addElement(messageField);
				}
			}

			// Orders the collected fields once, after all have been added, before handing them to
			// the history container.
			messageFieldsObjs.reSort();
			historyContainer.initContent(messageFieldsObjs);
		}

		// Created in simple mode with the native editor but not added to the layout;
		// updateBottomControl(true) adds it when the user replies.
		textInput = new InputTextField(this, InputTextField.SIMPLE_MODE, true);
		textInput.setMaxSize(MAX_MESSAGE_LENGTH);

		// Only the inner history container scrolls vertically, so the banner and input below it
		// stay in place while the history moves.
		mainHistoryContainer.setScrollable(false);
		historyContainer.getContainer().setScrollableY(true);

		mainHistoryContainer.addComponent(historyContainer.getContainer());

		if (conversationScreenPresenter.getLocationStateForConversation(conversationScreenPresenter.getCurConversation())) {
			locationOn = true;
		}
		
		// Built after locationOn is read, so its title shows the current on/off state.
		commandLocationOnOff = new Command(getLocationOnOffTitle(), 8, 2);
		
		addCommand(commandBack);
		initCommands();
		// The history initially takes the full screen height; the banner and input heights are
		// subtracted when they are added.
		mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this));
		mainContainer.addComponent(mainHistoryContainer);
		addComponent(mainContainer);
		// A muted conversation gets its banner straight away; addRemoveGroupBanner shows the form
		// itself.
		if (conversationScreenPresenter.getCurConversation().isMuted()) {
			addRemoveGroupBanner(BANNER_TYPE_MUTING, true);
		}

		setScrollable(false);
		addCommandListener(this);
		// The focus listener is registered only after show(), so focus changes during the first
		// show are not delivered to it.
		show();
		addFocusListener(this);
		setCyclicFocus(false);
	}

	/**
	 * Returns early after release, when the presenter is null. A pending location request opens
	 * the location screen and skips everything else. Otherwise the history scrolls to the end
	 * unless the input is open, and any saved draft is restored with the caret placed after its
	 * last character.
	 */
	protected void onShowCompleted() {
		super.onShowCompleted();
		if (conversationScreenPresenter == null) {
			return;
		}

		if (needToShowLocation) {
			System.out.println("== ConversationScreen:: onShowCompleted show Location Screen");
			needToShowLocation = false;
			
			showLocation();
			return;
		}

		System.out.println("== ConversationScreen:: onShowCompleted, isTextInputActive = " + isTextInputActive);
		/** scrolls down only when no text input is visible **/
		if (!isTextInputActive) {
			scrollDown();
		}
		String text = conversationScreenPresenter.getDraftMessageForConversation();
		if (text != null) {
			textInput.setContent(text);
			textInput.setCaretPosition(text.length());
		}

		Logger.print("ConversationScreen: onShowCompleted");
	}
	
	/**
	 * Runs on the UI thread. Coordinates come from the focused message and default to 0,0 if none
	 * is focused. The title is the conversation title unless the message direction is 1, in which
	 * case it stays null.
	 */
	private void showLocation() {
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				float latitude = 0;
				float longitude = 0;
				String locationTitle = null;
		
				if (focusedMessage != null) {
					Message msg = focusedMessage.getMessage();
					if (msg != null) {
						latitude = msg.getLatitude();
						longitude = msg.getLongitude();
	
						if(1 != msg.getDirection()) {
							locationTitle = conversationScreenPresenter.getTitleTextForConversationScreen();
						}
					}
				}
				
				new LocationScreen(locationTitle, latitude, longitude, ConversationScreen.this);
			}
		});
	}

	/**
	 * While the input is hidden, collects the photo, reply and optional location commands, plus
	 * participants, leave and rename for group type 1, and then add-participants. While the input
	 * is active, the list stays empty, so nothing is added.
	 */
	private void initCommands() {
		standardCmds = new Vector();

		commandSmartNotificationsOnOff.setCommandName(getSmartNotificationsOnOffTitle());
		if (!isTextInputActive) {
			standardCmds.addElement(commandSendPhoto);
			standardCmds.addElement(commandReply);

			if (NetworkHelper.getNetworkAvailability() != null && NetworkHelper.getNetworkAvailability().equalsIgnoreCase(LOCATION_AVAILABLE)) {
				standardCmds.addElement(commandLocationOnOff);
			}
			
			if (conversationScreenPresenter.getCurConversation().getGroupType() == 1) {
				standardCmds.addElement(commandViewParticipants);
				standardCmds.addElement(commandLeaveGroup);
				standardCmds.addElement(commandRenameGroup);
			}
			standardCmds.addElement(commandAddParticipantsToGroup);
		}
		addStandardCommands();
	}

	/**
	 * Rebuilds the message-specific commands for the new focus state. Add-to-contacts is dropped
	 * first. For group conversations the group message commands are re-added, and
	 * areMessageCmdsAdded stops updateMsgCommands from adding them a second time. The final switch
	 * adds or removes view-photo based on the old and new states.
	 */
	private void updateCommands(int state) {
		boolean areMessageCmdsAdded = false;

		try {
			removeCommand(commandAddToContacts);
		} catch (Exception e) {
			Logger.print("UpdateCommands commandAddToContacts " + state + ": exception " + e.getMessage());
		}

		// Add-to-contacts is considered only for a focused text or picture message with direction
		// 0, and only when its number matches none of the saved contacts' numbers.
		if ((state == TEXT_MESSAGE_FOCUSED || state == PICTURE_MESSAGE_FOCUSED) && 
				(focusedMessage != null) && (focusedMessage.getMessage().getDirection() == 0)) {
			String number = focusedMessage.getMessage().getPhoneNumber();
			Vector saved = ContactManager.getInstance().getSavedContacts();
			boolean isSaved = false;
			// A null or empty saved-contacts list skips the check, so the command is not added in
			// that case.
			if (saved != null && saved.size() > 0) {
				for (int i = 0; i < saved.size(); i++) {
					IViberContact contact = (IViberContact) saved.elementAt(i);
					if (contact != null) {
						String[] numbers = contact.getAllPhoneNumbers();
						if (numbers != null) {
							for (int j = 0; j < numbers.length; j++) {
								// The first similar number ends both loops through isSaved.
								if (ContactManager.isSimilarNumbers(numbers[j], number)) {
									isSaved = true;
									break;
								}
							}
						}
					}
					if (isSaved) {
						break;
					}
				}

				if (!isSaved) {
					addCommand(commandAddToContacts);
				}

			}
		}

		// For group type 1 the group message commands are removed first; a failed removal is
		// logged.
		if (conversationScreenPresenter.getCurConversation().getGroupType() == 1) {
			try {
				removeCommand(commandOpenLocation);
				removeCommand(commandForwardViaViber);
				removeCommand(commandSendPrivateMessage);
			} catch (Exception e) {
				Logger.print("UpdateCommands " + state + ": exception " + e.getMessage());
			}

			if ((state == TEXT_MESSAGE_FOCUSED) && 
				(focusedMessage != null) && 
				(focusedMessage.getMessage().getDirection() == 0)) {
				addCommand(commandForwardViaViber);

				String phoneNumber = focusedMessage.getMessage().getPhoneNumber();
				IViberContact contact = ContactManager.getInstance().findContactByNumber(phoneNumber);
				
				String name = contact != null ? contact.getShortName() : phoneNumber;
				String text = resBundle.getString("MESSAGE") + " " + name;
				
				// A new instance is made for each focused message, so its label names the current
				// sender, and actionPerformed compares against this field.
				commandSendPrivateMessage = new Command(text, 8, 1);
				addCommand(commandSendPrivateMessage);
				
				// Location is offered only when both coordinates are non-zero; for example,
				// latitude 0 with longitude 12.5 gets no open-location command.
				if ((focusedMessage.getMessage().getLatitude() != 0) && 
					(focusedMessage.getMessage().getLongitude() != 0)) {
						addCommand(commandOpenLocation);
				} 
				
				areMessageCmdsAdded = true;
			}
		}

		switch (state) {
		case NONE_FOCUSED:
			updateMsgCommands(false);

			// View-photo is added only in the picture state, so it is removed only when the
			// previous state was picture.
			if (focusState == PICTURE_MESSAGE_FOCUSED) {
				try {
					removeCommand(commandViewPhoto);
				} catch (Exception e) {
					Logger.print("ConversationScreen: updateCommands commandViewPhoto" + e.getMessage());
				}
			}
			break;
		case PICTURE_MESSAGE_FOCUSED:
			if (!areMessageCmdsAdded) {
				updateMsgCommands(true);
			}
			addCommand(commandViewPhoto);
			break;
		case TEXT_MESSAGE_FOCUSED:
			if (!areMessageCmdsAdded) {
				updateMsgCommands(true);
			}
			if (focusState == PICTURE_MESSAGE_FOCUSED) {
				try {
					removeCommand(commandViewPhoto);
				} catch (Exception e) {
					Logger.print("ConversationScreen: updateCommands commandViewPhoto" + e.getMessage());
				}
			}
			break;
		}

		// Saved last so the next call compares against this state.
		focusState = state;
	}

	/**
	 * Adds the list from last to first, which reverses the order in which they are added.
	 */
	private void addStandardCommands() {
		for (int i = standardCmds.size() - 1; i > -1; i--) {
			addCommand((Command) standardCmds.elementAt(i));
		}
	}

	/** updates commands dealing with text and picture messages **/
	private void updateMsgCommands(boolean toAdd) {
		// Both commands are removed before deciding, so repeated calls never stack duplicates.
		try {
			removeCommand(commandOpenLocation);
			removeCommand(commandForwardViaViber);
		} catch (Exception e) {
			Logger.print("unable to remove commands " + e.getMessage());
		}
		if (toAdd) {
			addCommand(commandForwardViaViber);

			// Forward is always added when toAdd is true; open-location is added only for a
			// focused message with both coordinates non-zero.
			if (focusedMessage != null && (focusedMessage.getMessage().getLatitude() != 0)
					&& (focusedMessage.getMessage().getLongitude() != 0)) {
				addCommand(commandOpenLocation);
			}
		}
	}

	/**
	 * The history height is the screen height minus the input (when open) minus the banner. For
	 * example, screen 320, input 40 and banner 50 give 230. Removal clears the banner's children
	 * and bannerButton but keeps the banner object, which updateBottomControl checks with
	 * contains().
	 */
	private void addRemoveGroupBanner(int type, boolean add) {
		if (add) {
			createBanner(type);
			mainContainer.addComponent(banner);
			if (isTextInputActive) {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - textInput.getPreferredH() - banner.getPreferredH());
				mainHistoryContainer.revalidate();
			} else {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - banner.getPreferredH());
				mainHistoryContainer.revalidate();
			}
			// Re-shows the form so the added banner is laid out.
			show();
		} else {
			mainContainer.removeComponent(banner);
			banner.removeAll();
			bannerButton = null;
			if (isTextInputActive) {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - textInput.getPreferredH());
				mainHistoryContainer.revalidate();
			} else {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this));
				mainHistoryContainer.revalidate();
			}
		}
	}

	/**
	 * Builds a new beige, partly transparent banner on each call, with text1 on top and a row
	 * below holding text2 and the button.
	 */
	private void createBanner(int type) {
		banner = new Container(new BorderLayout());
		banner.getStyle().setBgColor(0xf5f5dc);
		banner.getStyle().setBgTransparency(200);

		Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
		container.getStyle().setBorder(Border.createEmpty());

		Label text1 = new Label();
		text1.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		text1.getStyle().setBgTransparency(0);

		Label text2 = new Label();
		text2.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		text2.getStyle().setBgTransparency(0);

		bannerButton = new Button();

		// The texts are set before the margin is computed below, because that margin depends on
		// their preferred widths.
		switch (type) {
		case BANNER_TYPE_MUTING:
			text1.setText(resBundle.getString("THE_CONVERSATION"));
			text2.setText(resBundle.getString("IS_MUTED"));
			bannerButton.setText(resBundle.getString("UNMUTE"));
			break;
		case BANNER_TYPE_PARTICIPANTS:
			break;
		}

		Style bStyle = new Style();
		bStyle.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		bStyle.setBgTransparency(0);
		bStyle.setBorder(Border.createEmpty());
		// The margin is the display width minus the widths of text2 and the button minus 10; for
		// example, 240 − 120 − 60 − 10 gives 50.
		bStyle.setMargin(1, Display.getInstance().getDisplayWidth() - text2.getPreferredW() - bannerButton.getPreferredW() - 10);
		bannerButton.setSelectedStyle(bStyle);
		bannerButton.setUnselectedStyle(bStyle);
		bannerButton.setPressedStyle(bStyle);
		bannerButton.setFocusable(true);
		
		Image buttonImg = null;
		// If the image fails to load, only a stack trace is printed and the button keeps its plain
		// text.
		try {
			buttonImg = Image.createImage(UNMUTE_IMAGE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (buttonImg != null) {
			bannerButton.getStyle().setBgImage(buttonImg);
		}

		container.addComponent(text2);
		container.addComponent(bannerButton);

		banner.addComponent(BorderLayout.NORTH, text1);
		banner.addComponent(BorderLayout.SOUTH, container);

		// Unmutes through the presenter, moves focus to the input or the last history item, and
		// then removes the banner and restores the heights.
		bannerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (event.getComponent() == bannerButton) {
					conversationScreenPresenter.setMutingForConversation(false);
					if (isTextInputActive) {
						setFocusToTextInput();
					} else {
						setFocused(historyContainer.getComponentAt(historyContainer.getComponentCount() - 1));
					}
					addRemoveGroupBanner(BANNER_TYPE_MUTING, false);
				}
			}
		});
	}

	/** shows/hides text input depending on flag **/
	public void updateBottomControl(boolean isActive) {
		// Opening adds the input after any banner, shrinks the history, and focuses the input and
		// its editor. Closing removes it and swaps in a fresh simple-mode input, which drops the
		// old content. Both branches recompute the history height from the banner and input
		// heights.
		if (isActive) {
			mainContainer.addComponent(textInput);
			isTextInputActive = isActive;
			if (banner != null && mainContainer.contains(banner)) {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - textInput.getPreferredH() - banner.getPreferredH());
			} else {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - textInput.getPreferredH());
			}
			mainHistoryContainer.revalidate();
			setFocused(textInput);
			textInput.ensureTextEditorIsFocused();
		} else {
			mainContainer.removeComponent(textInput);
			textInput = new InputTextField(this, InputTextField.SIMPLE_MODE, true);
			isTextInputActive = isActive;
			if (banner != null && mainContainer.contains(banner)) {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this) - banner.getPreferredH());
			} else {
				mainHistoryContainer.setPreferredH(UIHelper.getScreenHeight(this));
			}
			mainHistoryContainer.revalidate();
			scrollDown();
		}
	}

	/**
	 * Builds the location command title from the "ATTACH_LOCATION" string followed by ON or OFF
	 * according to locationOn.
	 */
	private String getLocationOnOffTitle() {
		String locationKey = resBundle.getString("ATTACH_LOCATION") + " ";
		locationKey += (locationOn) ? resBundle.getString("ON") : resBundle.getString("OFF");
		return locationKey;
	}
	
	/**
	 * Reads the presenter's state at call time, so callers call it after toggling.
	 */
	private String getSmartNotificationsOnOffTitle() {
		String res = resBundle.getString("SMART_NOTIFICATIONS") + " ";
		res += conversationScreenPresenter.isSmartNotificationOn() ? resBundle.getString("ON") : resBundle.getString("OFF");
		return res;
	}
	/**
	 * Dispatches every command on this form. Most branches act on focusedMessage and do nothing
	 * when it is null.
	 */
	public void actionPerformed(ActionEvent event) {
		Command command = event.getCommand();
		if (command == commandReply) {
			// Typing is reported before the editor opens; it is reported off again on cancel or on
			// an empty completion.
			conversationScreenPresenter.sendIsTyping(true);
			textInput.openTextEditor();
		} else if (command.equals(commandLocationOnOff)) {
			
			// The toggle, its dialog and its retitled command happen only when location is
			// available; otherwise the command does nothing.
			String availability = NetworkHelper.getNetworkAvailability();
			if(availability != null && availability.equalsIgnoreCase(LOCATION_AVAILABLE)) {
				locationOn = !locationOn;
	
				showLocationDialog(1);
				// A new instance with the updated title takes the old one's place, and the field
				// is repointed so later comparisons match.
				Command newCmd = new Command(getLocationOnOffTitle(), 8, 1);
				replaceCommand(commandLocationOnOff, newCmd);
				commandLocationOnOff = newCmd;
			}
			
		} else if (command == commandOpenLocation) {

			/* location screen is opened in onShowCompleted */
			needToShowLocation = true;
			return;
			
		} else if (command == commandSelect) {
			if (focusedMessage != null) {
				// Passes key code 8 to the focused field's key handler.
				focusedMessage.keyPressed(8);
			}
		} else if (command == commandBack) {
			// The main screen is built before release, which saves the draft and location state.
			new MainScreenView();
			release();
		} else if (command == commandSendPhoto) {
			// The presenter prepares the picture message before the source menu is shown.
			conversationScreenPresenter.createPictureMessage();
			showPhotoAlert();
		} else if (command == commandSendVoice) {
			sendVoiceMsg();
		} else if (event.getCommand() == commandViewPhoto) {
			if (focusedMessage != null && focusState == PICTURE_MESSAGE_FOCUSED) {
				focusedMessage.getAction().viewContent(focusedMessage);
			}
		} else if (command == commandTextInputBack) {
			// Clears focus and empties the content before hiding, so no draft is kept from this
			// input.
			if (isTextInputActive) {
				setFocused(null);
				textInput.setContent("");
				updateBottomControl(false);
			}
		} else if (command == commandSave) {
			// The mode decides between renaming and adding a contact; in both cases the input is
			// hidden afterwards.
			if (textInput.getMode() == InputTextField.RENAME_MODE) {
				renameGroup();
			} else {
				String newName = textInput.getContent();
				// The contact is saved when selectedPhoneNumber is set and the entered name is
				// non-empty. In every case the input is then hidden below.
				if (selectedPhoneNumber != null && newName != null && newName.length() != 0) {
					ContactManager.getInstance().addToContacts(selectedPhoneNumber, newName);
					// The title update is queued on the UI thread and looks up the name for
					// selectedPhoneNumber when it runs.
					Display.getInstance().callSerially(new Runnable() {
						public void run() {
							updateTitle(ContactManager.getInstance().getContactNameByNumber(selectedPhoneNumber));
						}
					});
				}
			}
			updateBottomControl(false);
		} else if (command.equals(commandAddParticipantsToGroup)) {
			conversationScreenPresenter.addParticipants();
		} else if (command.equals(commandLeaveGroup)) {
			showLeaveGroupAlert();
		} else if (command.equals(commandRenameGroup)) {
			showNameEditor(InputTextField.RENAME_MODE);
		} else if (command.equals(commandViewParticipants)) {
			// The contact screen gets mode 6 and this conversation; this screen is then released.
			new ContactScreen(6, conversationScreenPresenter.getCurConversation());
			release();
		} else if (command.equals(commandSmartNotificationsOnOff)) {
			// Toggles through the presenter, replaces the command with a retitled one, and shows
			// the new state in an info dialog.
			conversationScreenPresenter.changeSmartNotificationOn();
			Command newCmd = new Command(getSmartNotificationsOnOffTitle(), 8, 2);
			replaceCommand(commandSmartNotificationsOnOff, newCmd);
			commandSmartNotificationsOnOff = newCmd;
			showInfoDialog(resBundle.getString("SMART_NOTIFICATION_ALERT_TITLE"), getSmartNotificationsOnOffTitle());
		} else if (command.equals(commandAddToContacts)) {
			if (focusedMessage != null) {
				// Remembers the sender's number for the later save step before opening the name
				// editor.
				selectedPhoneNumber = focusedMessage.getMessage().getPhoneNumber();
				showNameEditor(InputTextField.ADD_CONTACT_MODE);
			}
		} else if (command.equals(commandForwardViaViber)) {
			if (focusedMessage != null) {
				Message message = focusedMessage.getMessage();
				conversationScreenPresenter.forwardViaViber(message);
			}
		} else if (command.equals(commandSendPrivateMessage)) {
			if (focusedMessage != null) {
				String phoneNumber = focusedMessage.getMessage().getPhoneNumber();
				conversationScreenPresenter.sendMessageTo(phoneNumber);
			}
		} else {
			Logger.print("Other action");
		}
	}

	/**
	 * Only mode 1 builds text, using locationOn after the toggle, for example "YOUR_LOCATION_IS"
	 * followed by ON; the alert closes after 2000 ms.
	 */
	private void showLocationDialog(int mode) {
		String info = null;

		switch (mode) {
		case 1:
			String locationIs = locationOn ? "ON": "OFF";
			info = resBundle.getString("YOUR_LOCATION_IS") + " " + resBundle.getString(locationIs);
			break;
		}
		
		Alert alert = new Alert(null, info, null);
		alert.setTimeout(2000);
		alert.show();
	}
	
	public boolean isLocationOn() {
		return locationOn;
	}
	
	/** renames group **/
	private void renameGroup() {
		// An empty or null name is ignored, but the caller still hides the input.
		String newName = textInput.getContent();
		if (newName != null && newName.length() != 0) {
			conversationScreenPresenter.renameGroup(newName);
		}
	}

	/**
	 * Replaces the input with a non-native editor in the given mode and opens it at the bottom.
	 */
	private void showNameEditor(int mode) {
		textInput = new InputTextField(this, mode, false);
		updateBottomControl(true);
	}

	private void sendVoiceMsg() {
		// Records for 5000 ms on the calling thread, which blocks it, then stops and plays the
		// bytes back locally; nothing here passes them to the presenter.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Player player = StartVoiceRecord(output);
		if (player != null) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Logger.print("sendVoiceMsg(): InterruptedException:" + e.getMessage());
			}

			StopVoiceRecording(player);
			byte[] recordedSoundArray = output.toByteArray();
			PlayVoiceMsg(recordedSoundArray);
		}
	}

	private Player StartVoiceRecord(ByteArrayOutputStream stream) {
		Player player = null;
		RecordControl recordControl = null;

		try {
			player = Manager.createPlayer("capture://audio");
			player.realize();
			recordControl = (RecordControl) ((Controllable) player).getControl("RecordControl");
			recordControl.setRecordStream(stream);
			recordControl.startRecord();
			player.start();
		} catch (IOException e) {
			Logger.print("StartVoiceRecord: IOException :" + e.getMessage());
		} catch (MediaException e) {
			Logger.print("StartVoiceRecord: MediaException: " + e.getMessage());
		}
		return player;
	}

	/**
	 * commit flushes the recording into the stream before the player is stopped and closed.
	 */
	private void StopVoiceRecording(Player player) {
		try {
			RecordControl recordControl = (RecordControl) ((Controllable) player).getControl("RecordControl");
			recordControl.commit();
			player.stop();
			player.close();
		} catch (IOException e) {
			Logger.print("StopVoiceRecording: IOException: " + e.getMessage());
		} catch (MediaException e) {
			Logger.print("StopVoiceRecording: MediaException: " + e.getMessage());
		}
	}

	/** method to play voice message after recording **/
	private void PlayVoiceMsg(byte[] recordedSoundArray) {
		ByteArrayInputStream recordedInputStream = new ByteArrayInputStream(recordedSoundArray);
		Player player = null;

		try {
			player = Manager.createPlayer(recordedInputStream, "audio/amr");
			player.realize();
			player.prefetch();
			player.addPlayerListener(this);
			player.start();
		} catch (IOException e) {
			Logger.print("PlayVoiceMsg: IOException:" + e.getMessage());
		} catch (MediaException e) {
			Logger.print("PlayVoiceMsg: MediaException:" + e.getMessage());
		}
	}

	/**
	 * Collects the commands before oldCmd, removes them and oldCmd, and re-adds them from last to
	 * first with newCmd added first. For example, [A, B, old, C] becomes adds of new, B, A. If
	 * oldCmd is absent, every command is collected, removed and re-added along with newCmd.
	 */
	private void replaceCommand(Command oldCmd, Command newCmd) {
		Vector commands = new Vector();
		for (int i = 0; i < getCommandCount(); i++) {
			Command cmd = getCommand(i);
			if (cmd.equals(oldCmd)) {
				break;
			} else {
				commands.addElement(cmd);
			}
		}

		for (int i = 0; i < commands.size(); i++) {
			removeCommand(((Command) commands.elementAt(i)));
		}
		removeCommand(oldCmd);

		commands.addElement(newCmd);

		for (int i = commands.size() - 1; i > -1; i--) {
			addCommand(((Command) commands.elementAt(i)));
		}
	}

	public void release() {
		// An empty input saves a null draft, which onShowCompleted skips when restoring.
		String draft = null;
		if (textInput != null) {
			String text = textInput.getContent();
			if (text != null && text.length() > 0) {
				draft = text;
			}
		}
		conversationScreenPresenter.saveDraftMessageForConversation(
				conversationScreenPresenter.getCurConversation(), draft);
		
		conversationScreenPresenter.saveLocationStateForConversation(conversationScreenPresenter.getCurConversation(), locationOn);
		// Containers are cleared and nulled, and the presenter is nulled; onShowCompleted and
		// focusLost check for a null presenter after this.
		if (mainContainer != null) {
			mainContainer.removeAll();
			mainContainer = null;
		}

		if (mainHistoryContainer != null) {
			mainHistoryContainer.removeAll();
			mainHistoryContainer = null;
		}

		if (historyContainer != null) {
			historyContainer.removeAll();
			historyContainer = null;
		}

		conversationScreenPresenter.release();
		conversationScreenPresenter = null;
		if (textInput != null) {
			textInput = null;
		}
		this.removeAll();
		removeAllCommands();
		this.removeCommandListener(this);
		// standardCmds is set only by initCommands, so release needs initializeScreen to have run.
		standardCmds.removeAllElements();
		standardCmds = null;

	}

	private void sendTextMessage(String text) {
		if (text != null) {
			// Newlines become spaces; the input is cleared only when the presenter reports the
			// send succeeded.
			String textWithoutNewline = text.replace('\n', ' ');
			if (conversationScreenPresenter.sendTextMessage(textWithoutNewline)) {
				textInput.setContent("");
			}
		}
	}

	public void addNewMessageField(Message message) {
		if (message != null) {
			MessageField messageField = conversationScreenPresenter.createMessageField(message);
			// Builds the field through the presenter and inserts it in time order.
			addNewElement(messageField);
		}
	}

	public void addGroupNotification(GroupNotification notif) {
		if (notif != null) {
			final MessageFieldBase elem = conversationScreenPresenter.createGroupNotification(notif);
			addNewElement(elem);
		}
	}

	/**
	 * Scans from the end for the last element whose time is at or before the new one and inserts
	 * after it, skipping components that are not message fields. With times [10, 20, 30] and a new
	 * time 25, the scan stops at 20 and inserts at index 2; equal times go after existing ones.
	 */
	private void addNewElement(final MessageFieldBase elem) {
		out("addNewElement: " + elem);
		if (elem != null) {
			int i = 0;
			for (i = historyContainer.getComponentCount(); i > 0; i--) {
				Component field = historyContainer.getComponentAt(i - 1);
				if (field != null && field instanceof MessageFieldBase) {
					MessageFieldBase curElem = (MessageFieldBase) field;
					if (curElem.getTimeSent() <= elem.getTimeSent()) {
						break;
					}
				}
			}

			final int ind = i;

			// The insertion, revalidation and scroll run later on the UI thread, using the index
			// computed now.
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					historyContainer.addComponent(ind, elem);
					historyContainer.revalidate();
					scrollDown();
				}

			});
		}
	}

	public void updateMessageField(Message message) {
		if (message != null) {
			try {
				// A message with no field ends in the catch block and is logged; updateTitle runs
				// only when that field holds focus.
				MessageField oldField = findFieldByMessage(message);
				oldField.repaint();
				if (oldField.hasFocus()) {
					updateTitle();
				}
				scrollDown();
			} catch (Exception e) {
				Logger.print("updateMessageField(): " + e);
			}
		}
	}

	/** replaces title area content with a label showing given text **/
	public void updateTitle(String title) {
		// Replaces the title area's content with a single label.
		getTitleArea().removeAll();
		getTitleArea().addComponent(BorderLayout.WEST, new Label(title));
		getTitleArea().revalidate();
	}

	/** updates title and fits it by background depending on object focused **/
	public void updateTitle() {
		// An empty container means no message is focused, so the title falls back to the
		// conversation title on an opaque white background.
		Container newTitleContainer = createNewTitleContainer();
		if (newTitleContainer.getComponentCount() == 0) {
			Container ta = getTitleArea();
			ta.removeAll();
			ta.addComponent(BorderLayout.WEST, new Label(conversationScreenPresenter.getTitleTextForConversationScreen()));
			ta.getStyle().setBgColor(TITLE_BG);
			ta.getStyle().setBgTransparency(255);
			ta.revalidate();
			ta = null;
		} else {
			getTitleArea().removeAll();
			getTitleArea().addComponent(BorderLayout.WEST, newTitleContainer);
			getTitleArea().revalidate();
		}
	}

	public boolean isConversationVisible() {
		return super.isVisible();
	}

	/**
	 * Matches by object identity and searches from newest to oldest; returns null if there is no
	 * match.
	 */
	private MessageField findFieldByMessage(Message message) {
		MessageField messageField = null;
		if (message != null) {
			for (int i = historyContainer.getComponentCount() - 1; i >= 0; i--) {
				Component field = historyContainer.getComponentAt(i);
				if (field != null && field instanceof MessageField) {
					if (((MessageField) field).getMessage() == message) {
						messageField = (MessageField) field;
						break;
					}
				}
			}
		}
		return messageField;
	}

	private void scrollDown() {
		// Acts only when there are at least two components; focus moves to the last one after
		// scrolling.
		if (historyContainer != null && historyContainer.getComponentCount() > 1) {
			historyContainer.scrollDown();
			setFocused(historyContainer.getComponentAt(historyContainer.getComponentCount() - 1));
		}
	}

	public void setFocusToTextInput() {
		if (textInput != null) {
			setFocused(textInput);
		}
	}

	/**
	 * Prefixes log lines with the screen name.
	 */
	private void out(String str) {
		Logger.print("ConversationScreen: " + str);
	}

	/** creates container and displays info about time and receiver/sender of message/notification **/
	private Container createNewTitleContainer() {
		out("createNewTitleContainer: focusedMessage: " + focusedMessage);
		Container result = new Container();
		String name = "";

		// The mode is derived from focusedMessage, so the second null check below never triggers.
		int titleMode = (focusedMessage == null) ? ONLY_NAME_TITLE : NAME_AND_TIME_TITLE;
		switch (titleMode) {
		case ONLY_NAME_TITLE:
			break;
		case NAME_AND_TIME_TITLE:
			if (focusedMessage == null) {
				break;
			}
			out("createNewTitleContainer: time");
			Message message = focusedMessage.getMessage();
			result.setLayout(new TableLayout(1, 2));
			// The name is the saved contact's full name, or the raw number when the number is not
			// a saved contact; with no number, direction 1 uses the conversation title and other
			// directions leave it empty.
			String phNumber = message.getPhoneNumber();
			if (phNumber != null && phNumber.length() != 0) {
				IViberContact vc = ContactManager.getInstance().findContactByNumber(phNumber);
				if (vc != null) {
					name = vc.getFullName();
				} else {
					name = phNumber;
				}
			} else {
				if (message.getDirection() == 1) {
					name = conversationScreenPresenter.getTitleTextForConversationScreen();
				}
			}

			Label timeLabel = new Label();
			// Status 1 shows the "MESSAGE_SENDING" text instead of the timestamp.
			if (message.getMessageStatus() == 1) {
				timeLabel.setText(resBundle.getString("MESSAGE_SENDING"));
			} else {
				timeLabel.setText(DateHelper.getFullTimeStamp(message.getTimeSent()));
			}
			
			Label nameLabel = new Label(name);
			nameLabel.setEndsWith3Points(true);
			timeLabel.setEndsWith3Points(false);
			
			// The name gets what remains of the display width; for example, 240 − 90 − 10 gives
			// 140, and longer names end with three dots.
			nameLabel.setPreferredW(Display.getInstance().getDisplayWidth() - timeLabel.getPreferredW() - 10);

			result.addComponent(0, nameLabel);
			result.addComponent(1, timeLabel);

			result.getStyle().setBgColor(TITLE_BG);
			result.getStyle().setBgTransparency(255);
			
			
			break;
		}
		return result;
	}

	/** text input used for messages, group renaming and adding contacts **/
	private static class InputTextField extends ViberTextEdit {
		/**
		 * Mode decides both the commands installed while editing and what onEditComplete does.
		 */
		private static final int ADD_CONTACT_MODE = 3;
		private static final int RENAME_MODE = 2;
		private static final int SIMPLE_MODE = 1;

		private int mode = SIMPLE_MODE;

		/**
		 * Used to reach the outer screen's commands, presenter and send logic.
		 */
		final ConversationScreen conversationScreen;

		public InputTextField(ConversationScreen screen, int mode, boolean useNativeTextEditor) {
			super(useNativeTextEditor);
			conversationScreen = screen;
			this.mode = mode;
		}

		/**
		 * On the first install it saves the form's current commands into originalCommands, then
		 * installs the mode's set: language, symbol and back for simple mode, or save for rename
		 * and add-contact.
		 */
		protected void installCommands() {
			Logger.print("Conversation Screen install commands");
			Form f = getComponentForm();
			if (f != null) {
				Vector cmds = new Vector();
				if (originalCommands == null) {
					originalCommands = new Command[f.getCommandCount()];
					for (int iter = 0; iter < originalCommands.length; iter++) {
						originalCommands[iter] = f.getCommand(iter);
					}
				}
				switch (mode) {
				case SIMPLE_MODE:
					cmds.addElement(conversationScreen.commandChangeLanguage);
					cmds.addElement(conversationScreen.commandInsertSymbol);
					cmds.addElement(conversationScreen.commandTextInputBack);
					break;
				case RENAME_MODE:
				case ADD_CONTACT_MODE:
					cmds.addElement(conversationScreen.commandSave);
					break;
				}

				conversationScreen.changeCommands(cmds);
			}
		}

		/**
		 * Restores the saved commands in reverse and clears the snapshot so the next install takes
		 * a new one; commandsRestored makes the next focusGained skip its update.
		 */
		protected void restoreCommands() {
			Form f = conversationScreen;
			if (f != null) {
				Vector cmds = new Vector();
				if (originalCommands != null) {
					for (int iter = originalCommands.length - 1; iter >= 0; iter--) {
						cmds.addElement(originalCommands[iter]);
					}
					originalCommands = null;
				}
				conversationScreen.changeCommands(cmds);
			}
			conversationScreen.commandsRestored = true;
		}

		public void onEditComplete(String text) {
			super.onEditComplete(text);

			// In simple mode, empty text reports typing off and other text is sent; rename and
			// add-contact wait for the save command.
			switch (mode) {
			case SIMPLE_MODE:
				if (text == null || text.length() == 0) {
					conversationScreen.conversationScreenPresenter.sendIsTyping(false);
				} else {
					conversationScreen.sendTextMessage(text);
				}
				break;
			case RENAME_MODE:
				break;
			case ADD_CONTACT_MODE:
				break;
			}

		}

		public void onEditCancel(String text) {
			// Typing is reported off before the editor's own cancel handling runs.
			conversationScreen.conversationScreenPresenter.sendIsTyping(false);
			super.onEditCancel(text);
		}

		public int getPreferredH() {
			// Adds 5 pixels, which all the history height calculations subtract.
			return super.getPreferredH() + 5;
		}

		public int getMode() {
			return this.mode;
		}
	}

	public Form getScreen() {
		return ConversationScreen.this;
	}

	/** shows dialog with three buttons - mute, cancel and leave **/
	private void showLeaveGroupAlert() {
		// Offers three choices: mute adds the muting banner, cancel makes the input editable
		// again, and leave removes the group, deletes the conversation, releases this screen and
		// opens the main screen. The alert is released before any choice is handled.
		final Alert alert = new Alert(null);
		alert.setString(resBundle.getString("LEAVE_GROUP_DIALOG"));

		final javax.microedition.lcdui.Command leaveCmd = new javax.microedition.lcdui.Command(resBundle.getString("LEAVE"), 1, 1);
		final javax.microedition.lcdui.Command muteCmd = new javax.microedition.lcdui.Command(resBundle.getString("MUTE"), 4, 1);
		final javax.microedition.lcdui.Command cancelCmd = new javax.microedition.lcdui.Command(resBundle.getString("CANCEL"), 3, 1);
		alert.addCommand(muteCmd);
		alert.addCommand(cancelCmd);
		alert.addCommand(leaveCmd);

		alert.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				alert.release();
				if (c.equals(muteCmd)) {
					conversationScreenPresenter.setMutingForConversation(true);
					addRemoveGroupBanner(BANNER_TYPE_MUTING, true);
				} else if (c.equals(cancelCmd)) {
					textInput.setEditable(true);
				} else if (c.equals(leaveCmd)) {
					ContactManager.getInstance().removeGroup(conversationScreenPresenter.getCurConversation().getID());
					conversationScreenPresenter.deleteConversation();
					release();
					new MainScreenView();
				}
			}
		});
		alert.show();
	}

	/** shows alert dialog for chosing photo either from gallery or from camera **/
	private void showPhotoAlert() {
		// Takes the localized strings from the same bundle as the field and matches the chosen
		// item against them.
		L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
		final String takePhoto = resBundle.getString("TAKE_PHOTO");
		final String chooseFromGallery = resBundle.getString("CHOOSE_FROM_GALLERY");
		String[] items = {chooseFromGallery, takePhoto};

		final ContextMenu cMenu = new ContextMenu(resBundle.getString("CHOOSE_PICTURE"), items);
		cMenu.setContextMenuListener(new ContextMenu.ContextMenuListener() {
			public void actionOnItemPerformed(final String item) {
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						cMenu.dispose();
						if (item.equals(takePhoto)) {
							ViberApplicationManager.getInstance().getPhotoManager().takePhoto();
						} else if (item.equals(chooseFromGallery)) {
							ViberApplicationManager.getInstance().getPhotoManager().browseGallery();
						}
						// This screen is released after either photo action starts.
						release();
					}
				});
			}
		});
		cMenu.show();
	}

	/** creates alert dialog for a given user that doesn't have Viber **/
	public Alert showContactDoesntHaveViberDialog(String contactName) {
		// Returned without a listener and without being shown; the caller attaches handling and
		// displays it.
		final Alert alert = new Alert(null);
		alert.setString(resBundle.getString("IT_SEEMS_THAT") + " " + contactName + " " + resBundle.getString("USER_DOESNT_HAVE_VIBER"));

		javax.microedition.lcdui.Command commandDialogClose = new javax.microedition.lcdui.Command(resBundle.getString("CANCEL"), 3, 1);
		javax.microedition.lcdui.Command commandDialogInvite = new javax.microedition.lcdui.Command(resBundle.getString("INVITE_BUTTON"), 4, 1);
		alert.addCommand(commandDialogClose);
		alert.addCommand(commandDialogInvite);
		return alert;
	}

	/** shows info alert with header and info text **/
	public void showInfoDialog(String title, String info) {
		final Alert alert = new Alert(title);
		alert.setString(info);

		alert.addCommand(new Command(resBundle.getString("OK"), 4, 1));

		// Any command closes the alert.
		alert.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				alert.release();
			}
		});
		alert.show();
	}

	public void focusGained(final Component component) {
		// Deferred to the UI thread. The first focus after a command restore is skipped; focus on
		// the input clears the focused message and resets the message commands.
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				if (commandsRestored) {
					commandsRestored = false;
					return;
				}
				if (component.equals(textInput)) {
					focusedMessage = null;
					updateCommands(NONE_FOCUSED);
				}
			}
		});
	}

	public void focusLost(final Component component) {
		// Acts only when nothing holds focus, this form is current and the presenter is live; in
		// that case it closes the input and resets the message commands.
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				if (getFocused() == null && Display.getInstance().getCurrent() == ConversationScreen.this	&& conversationScreenPresenter != null) {
					focusedMessage = null;
					if (isTextInputActive) {
						updateBottomControl(false);
					}
					updateCommands(NONE_FOCUSED);
				}
			}
		});
	}

	public void saveMessageField(MessageField field) {
		// Fields outside the history clear focusedMessage. Text and picture messages set their own
		// command state; other kinds still become focused but leave the commands unchanged.
		if (historyContainer.contains((Component) field)) {
			focusedMessage = field;

			if (field.getMessage() instanceof TextMessage) {
				Logger.print("saveMessageField: TextMessage");
				updateCommands(TEXT_MESSAGE_FOCUSED);
			} else if (field.getMessage() instanceof PictureMessage) {
				Logger.print("saveMessageField: PictureMessage");
				updateCommands(PICTURE_MESSAGE_FOCUSED);
			}
			// Selecting a message closes any open input.
			if (isTextInputActive) {
				updateBottomControl(false);
			}
		} else {
			Logger.print("saveMessageField: nothing");
			focusedMessage = null;
		}
	}

	public ViberContainer getHistoryContainer() {
		return historyContainer;
	}
	
	/** draws text "is typing" **/
	final void drawUserIsTyping(Graphics graphics) {
		// Falls back to the conversation ID when there is no short name. y is the screen height
		// minus the open input's height minus the graphics translation; for example, 320 − 45 − 0
		// gives 275, which places the notice just above the input.
		if (conversationScreenPresenter.isUserTyping() && graphics != null) { 
			if (conversationScreenPresenter.getCurConversation() != null) {
				String name = conversationScreenPresenter.getShortContactName();
				if (name == null) {
					name = conversationScreenPresenter.getCurConversation().getID();
				}
				
				if (name != null) {
					int textInputHeight = 0;

					graphics.setColor(IS_TYPING_COLOR);
					graphics.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					if (isTextInputActive) {
						textInputHeight = textInput.getPreferredH();
					}

					graphics.drawString(name + " " + resBundle.getString("IS_TYPING"), 0, UIHelper.getScreenHeight(this) - textInputHeight - graphics.getTranslateY());
				}
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		// Stops and closes the playback player when it reaches the end of the media.
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			try {
				player.stop();
				player.close();
			} catch (MediaException e) {
				Logger.print("playerUpdate(): MediaException: " + e.getMessage());
			}
		}
	}

	public void showAlert(String title, String text) {
		// Generic alert with a single back command that closes it.
		final Alert alert = new Alert(title);
		alert.setString(text);

		final javax.microedition.lcdui.Command cmd = new javax.microedition.lcdui.Command(resBundle.getString("BACK"), 3, 1);
		alert.addCommand(cmd);

		alert.setCommandListener(new CommandListener() {
			public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
				alert.release();
			}
		});
		alert.show();
	}
}
