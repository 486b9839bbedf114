/*
 * Runs the chat screen for one conversation. A presenter is created in the constructors and calls
 * back into loadMessages, which picks a full-touch or keypad layout, fills a scroll-down list with
 * message and group-notification fields, and registers the option commands. Focus changes on
 * message fields go through saveMessageField and updateCommands, which add and remove the
 * per-message commands, while onAction routes each known command to the presenter, a dialog or a
 * local layout change. Most layout work is queued through runSerially or runOnUiThread as small
 * helper tasks, which reach private state through the static accessors at the end of the class.
 * The message container's height is recomputed as the screen height minus the visible banner,
 * input field or bottom row whenever one of those or the screen size changes, and close nulls
 * nearly every field after saving the draft.
 */
package com.jalreren.s40.chat;

import com.nokia.mid.ui.KeyboardVisibilityListener;
import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.mid.ui.orientation.Orientation;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.screens.WaitingScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.jalreren.s40.chat.TextChangeListener;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.NativeTextField;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.b.a.textfield.IconLabeledCommand;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.Dimension;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.bubble.BaseField;
import com.jalreren.s40.bubble.BubbleMessage;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.MessageField;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.screens.ScreenUtils;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.util.Utils;
import com.jalreren.s40.localization.Localizer;

public final class ConversationScreen extends ScreenCanvas implements
		ActionListener, InputListener, KeyboardVisibilityListener,
		ScreenLifecycle, PresenterView, PlayerListener {

	long startTime;
	String inputText = "";
	private int pendingState = 0;
	/**
	 * Message field that last took focus through saveMessageField or setFocusedMessage. It is null
	 * when nothing is focused, and the forward, delete, resend, message and add-contact actions
	 * return early or use another source in that case.
	 */
	private MessageField focusedMessage = null;
	/**
	 * Element to refocus once earlier messages have loaded. requestEarlierMessages sets it to the
	 * list's second child, and notifyActionListeners uses it while pendingRefresh is set.
	 */
	private Component focusedElement = null;
	/**
	 * State passed to the previous updateCommands call. It is kept so that leaving state 1, the
	 * picture state, can remove viewPictureCommand, which only that state adds.
	 */
	private int lastCommandState = 0;
	/**
	 * Presenter that owns the conversation data. close sets it to null, so code that can run after
	 * close checks it first.
	 */
	private PresenterApi controller = null;
	private Localizer localizer = AppContext.getInstance().getLocalizer();
	private boolean suppressFocus = false;
	private Command replyCommand = new Command(localizer.getString("REPLY"),Command.OK, 1);
	private Command sendCommand = new Command(localizer.getString("SEND"),Command.OK, 1);
	private Command selectCommand = new Command("Select",Command.OK, 1);
	private Command backCommand = new Command(localizer.getString("BACK"),Command.BACK, 1);
	/**
	 * Back-type command with priority 0 and the same label as backCommand. onAction treats it as
	 * "discard the typed text and hide the input", not as leaving the screen.
	 */
	private Command clearInputCommand = new Command(localizer.getString("BACK"), Command.BACK, 0);
	private Command sendPictureCommand = new Command(localizer.getString("SEND_PICTURE"),Command.ITEM, 5);
	/**
	 * Built in loadMessages rather than here, because its label depends on locationOn, which is
	 * only read from the presenter there.
	 */
	private Command locationCommand = null;
	private Command addContactCommand = new Command(localizer.getString("ADD_TO_CONTACTS"),Command.ITEM, 4);
	private Command openLocationCommand = new Command(localizer.getString("OPEN_LOCATION"),Command.ITEM, 5);
	private Command forwardCommand = new Command(localizer.getString("FORWARD_VIA_VIBER"),Command.ITEM, 5);
	private Command deleteCommand = new Command(localizer.getString("DELETE"),Command.ITEM, 5);
	private Command viewPictureCommand = new Command(localizer.getString("VIEW_PICTURE"),Command.ITEM, 1);
	/**
	 * Starts with an empty label; initCommands swaps in the real smart-notifications label through
	 * IconLabeledCommand.replaceLabel once the controller exists.
	 */
	private Command notificationsCommand = new Command("",Command.ITEM, 2);
	/**
	 * Created in initCommands: an icon command on full-touch devices and a plain item command
	 * otherwise.
	 */
	private Command addParticipantsCommand = null;
	private Command leaveGroupCommand = new Command(localizer.getString("LEAVE_GROUP"),Command.ITEM, 5);
	private Command groupNameCommand = new Command(localizer.getString("GROUP_NAME"),Command.ITEM, 5);
	private Command viewParticipantsCommand = new Command(localizer.getString("VIEW_PARTICIPANTS"),Command.ITEM, 5);
	private Command sendVoiceCommand = new Command(localizer.getString("SEND_VOICE_MSG"), Command.ITEM, 1);
	/**
	 * Recreated on every group focus change in updateCommands, so its label carries the focused
	 * sender's contact name or number.
	 */
	private Command messageCommand = null;
	private Command resendCommand = new Command(localizer.getString("RESEND_MESSAGE"), Command.ITEM, 1);
	/**
	 * Commands collected by initCommands. addCommands registers them from last to first.
	 */
	private Vector commandList = null;
	/**
	 * Current input editor. createInputScreen replaces it and closes the previous one's text box
	 * first, so only one text box stays open at a time.
	 */
	private ConversationMenu inputScreen = null;
	SafeCanvas messageList = null;
	/**
	 * Set by the open-location command and consumed by the next notifyActionListeners call, which
	 * then queues the location screen.
	 */
	private boolean locationPending = false;
	/**
	 * True while the keypad input editor is part of the layout. Each height calculation subtracts
	 * the input's height only when this is set.
	 */
	public boolean textInputActive = false;
	/**
	 * messageContainer wraps messageList. rootContainer holds it plus the optional banner and, on
	 * full touch, bottomContainer. bottomContainer exists only on full-touch devices.
	 */
	private Container messageContainer = null;
	private Container rootContainer = null;
	private Container bottomContainer = null;
	private Container tapToReplyContainer = null;
	private Container bannerContainer = null;
	private ActionWidget bannerLabel = null;
	private ActionWidget loadEarlierItem = null;
	private ActionWidget tapToReplyItem = null;
	private ActionWidget pttItem = null;
	private String contactName = null;
	private boolean locationOn = false;
	/**
	 * Read once at construction. Later code mixes this cached value with fresh isFullTouchDevice
	 * calls.
	 */
	private boolean fullTouch = Viber.isFullTouchDevice();
	/**
	 * Last known screen height used by every height subtraction. sizeChanged refreshes it after
	 * each resize.
	 */
	private int screenHeight = 0;
	/**
	 * Monitor for hiding, so close and canDismiss can run on different threads.
	 */
	private Object lock = new Object();
	private boolean hiding = false;
	/**
	 * Set by requestEarlierMessages. When set, notifyActionListeners moves focus back to
	 * focusedElement.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Full-touch reply editor. It sits in tapToReplyContainer beside the send button.
	 */
	private TextEditField inputItem = null;
	private int scrollOffset = 0;
	private int screenWidth;

	// FULLTOUCH
	private ActionWidget sendButton;
	private TextChangeListener inputListener = new TextChangeListener(this);

	private boolean showCompleted = false;

	/**
	 * Placeholder created by moveToBottom with the target message id and creation time. It is read
	 * by helper tasks through getPendingScroll.
	 */
	private PlaceholderItem pendingScroll = null;
	/**
	 * Count of fields inserted by the last addEarlierMessages call. It is also used as the index
	 * to focus afterwards.
	 */
	private int newElementCount;

	/**
	 * 2 when isPortraitOrientation reports portrait, otherwise 1. sizeChanged compares it with the
	 * new value to tell a rotation from a plain resize.
	 */
	private int orientation = 1;

	/**
	 * Records the current orientation and registers another ConversationListenerAdapter on every
	 * call. A ClassCastException thrown by the base implementation is swallowed, so the log line
	 * still runs.
	 */
	public final void disableCategoryBar() {
		orientation = isPortraitOrientation() ? 2 : 1;
		addActionListener(new ConversationListenerAdapter(this));
		try{
			super.disableCategoryBar();
		}catch(ClassCastException cce){
			// Do nothing
		}
		Logger.log("INFO", "ConversationScreen: show");
	}

	/**
	 * Replaced by scheduleLoad before each use, because a cancelled java.util.Timer cannot
	 * schedule again. close cancels whichever timer is current.
	 */
	Timer timer = new Timer();

	/** Schedules the idle timer task. */
	final void scheduleLoad() {
		timer = new Timer();
		IdleTimerTask task = new IdleTimerTask(this);
		// The idle task fires once, 6000 ms after scheduling; there is no repeat period.
		timer.schedule(task, 6000L);
	}

	/**
	 * Construct a <code>ConversationScreen</code> which will scroll to a
	 * message after it is fully loaded.
	 * 
	 * @param message
	 *            The message which we should scroll to after loading.
	 */
	public ConversationScreen(final Message message,
			final Conversation conversation, final boolean useGoBack) {
		// Builds the presenter through the two-argument constructor first, so the serially queued
		// ItemOpenTask below runs with controller already set.
		this(conversation, true);
		CategoryBarManager.hide();
		// Opening and scrolling to the given message is queued rather than done inline. Any
		// exception it throws is reported through runSerially with this screen as context.
		Viber.runSerially(new ItemOpenTask(this, message, useGoBack),"ConversationScreen",
			"Unhandled Excpetion occured during ConversationScreen constructor.", this);
	}

	/**
	 * The force argument is not read. The swap happens only while pendingState is 1, and resetting
	 * it to 0 makes a second call a no-op.
	 */
	public final void restoreCommands(final boolean force) {
		if (pendingState == 1) {
			replaceCommand(selectCommand, replyCommand);
			pendingState = 0;
		}
	}

	/**
	 * Create a <code>ConversationScreen</code>.
	 * 
	 * @param conversation
	 *            the conversation to show.
	 */
	public ConversationScreen(final Conversation conversation,
			final boolean useGoBack) {
		this();
		Logger.log("INFO", "== ConversationScreen entered");
		// controller is assigned before initializePresenter, so any PresenterView callback made
		// during initialisation, such as loadMessages, already finds it set.
		controller = new ConversationPresenter(this, conversation, true);
		controller.initializePresenter();

		// The category bar is hidden only if it is showing. The message constructor above hides it
		// again without checking.
		if (CategoryBarManager.isVisible()) {
			CategoryBarManager.hide();
		}
	}

	private ConversationScreen() {
		super();
		new Command(localizer.getString("SEND_STICKER"), Command.ITEM, 1);
	}

	/**
	 * Create a <code>ConversationScreen</code> with an initial message text.
	 * 
	 * @param message
	 *            the message text passed to the presenter.
	 */
	public ConversationScreen(final Conversation conversation, boolean useGoBck,
			final String message) {
		this();
		Logger.log("INFO", "== ConversationScreen entered");
		// Unlike the two-argument constructor, this one hands the presenter an initial text and
		// leaves the category bar as it is.
		controller = new ConversationPresenter(this, conversation, message,
				true);
		controller.initializePresenter();
	}

	/**
	 * Loads the messages to the screen.
	 * 
	 * @param messagesArray
	 *            Array of Messages to be added
	 */
	public final void loadMessages(final Message[] messagesArray,
			Vector groupNotifications, int orientation) {

		ScreenManager.getInstance();
		// Location starts off; it is switched on only when the presenter reports it enabled for
		// this conversation.
		if (controller.isLocationEnabled(controller.getConversation())) {
			locationOn = true;
		}

		String title = controller.getTitle();
		setTitle(title);
		setTopOffset(0);
		// Must be built before initCommands, which adds locationCommand to commandList.
		locationCommand = new Command(updateLocationTitle(),
				Command.ITEM, 2);
		addCommand(backCommand);
		if (fullTouch) {
			// Full-touch devices also bind back as the screen's dedicated command, in addition to
			// the normal command list.
			setCommand(backCommand);
		}

		// Commands are registered before the layout is built, so the command state exists before
		// any message field can take focus.
		initCommands();

		if (fullTouch) {
			initScreenFT(messagesArray, groupNotifications);
		} else {
			initScreenNonFT(messagesArray, groupNotifications);
		}

		// Banner mode 5 (the only-participant text with an Add label) is shown for group type 1
		// with zero participants and at least one message. Otherwise a muted conversation gets
		// banner mode 4 (muted text with an Unmute label).
		if (controller.getConversation().getGroupType() == 1 && controller.getParticipantCount() == 0	&& messagesArray != null && messagesArray.length > 0) {
			setGroupBanner(5, true);
		} else if (controller.getConversation().isMuted()) {
			setGroupBanner(4, true);
		}

		setPaused(false);
		setListener((CommandListener) this);
		// Layout runs as a queued LayoutTask after the containers are built. The focus listener is
		// added only after that task has been queued.
		Viber.runSerially(new LayoutTask(this),
				"initializeScreen", "Unhandled Excpetion occured during show screen.",this);
		addFocusListener(this);
	}

    /** Submits the text of the reply field. */
    final void applyTextInput() {
    	submitText(inputItem.getText());
    }

    /** Sends the text on full-touch devices; otherwise leaves reply mode. */
    final void submitText(String text) {
    	// On full touch the text is sent and the native field and stashed inputText are cleared.
    	// On keypad devices nothing is sent; the presenter is just told that replying stopped.
    	if(Viber.isFullTouchDevice()) {
    		sendText(text);
    		((NativeTextField)inputScreen).resetInput();
    		inputText = "";
    	} else {
    		controller.setReplying(false);
    	}
    }
    
	/**
	 * Builds the full-touch layout. rootContainer gets messageContainer at index 0 and
	 * bottomContainer at index 2, leaving index 1 for the banner. bottomContainer stacks the
	 * typing painter over the tap-to-reply button. The reply editor and send button are built into
	 * tapToReplyContainer, which is not attached here.
	 */
	private void initScreenFT(Message[] messagesArray, Vector groupNotifications) {
		Style mainStyle = getStyle();
		mainStyle.backgroundColor = 0x222222;
		screenWidth = ScreenManager.getInstance().getScreenHeight();
		screenHeight = ScreenManager.getInstance().getScreenHeight();
		rootContainer = new Container(2);
		messageContainer = new Container(0);
		messageList = new ScrollDownList(this, 0);
		bottomContainer = new Container(0);
		
		// The typing-indicator painter starts with a single space so it already has a line height.
		// getTypingText also returns a space when no typing info exists.
		ScrollingPainter smartSendScrollingPainter_c = new ScrollingPainter(this);
		ScrollingPainter smartSendScrollingPainter = smartSendScrollingPainter_c;
		smartSendScrollingPainter.setText(" ");
		Font smartSendLabelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Style smartSendLabelStyle = smartSendScrollingPainter.getNormalStyle();
		smartSendLabelStyle.foregroundColor = 0x8f8f8f;
		Style smartSendLabelStyle1 = smartSendScrollingPainter.getNormalStyle();
		smartSendLabelStyle1.font = smartSendLabelFont;
		// Vertical gap is a fiftieth of the canvas height; for example 320 pixels gives 6.
		smartSendScrollingPainter.setVerticalGap(getHeight()/50);
		smartSendScrollingPainter.getNormalStyle().setPadding(0, 0, 0, 0);
		smartSendScrollingPainter.getNormalStyle().setInsets(0, 0, 0, 0);
		smartSendScrollingPainter.addFocusListener(new FocusListener(this));
		bottomContainer.addChild(smartSendScrollingPainter);
		
		loadEarlierItem = new ActionWidget(localizer.getString("LOAD_EARLIER_MESSAGES"));
		loadEarlierItem.addListener(new ShutdownCallback(this));

		// Messages are loaded after loadEarlierItem exists, because populateMessages may insert it
		// at index 0.
		populateMessages(messagesArray, groupNotifications);

		// createInputScreen is handed the still-null field, so no previous text box is closed on
		// this first call.
		inputScreen = createInputScreen(inputScreen, 1, false);
		
		((NativeTextField)inputScreen).setConstraints(500);
		
		messageContainer.setStretch(false);
		Component messagesList = messageList;
		messagesList.scrollRatioY = 1;
		
		messageContainer.addChild(messageList);

		// tapToReply and push-to-talk buttons
		Image sendButtonImg = null;
		Image tapToReplyBtnImg = null;
		Image sendPTTImg = null;
		
		try {
			tapToReplyBtnImg = Image.createImage("/img/full_touch/tap_to_reply_btn_fulltouch.png");
			sendPTTImg = Image.createImage("/img/full_touch/ptt_icon_fulltouch.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		pttItem = new ActionWidget();
		// The push-to-talk widget takes its size from the icon image; the same style object serves
		// all three of its states.
		pttItem.setHeight(sendPTTImg.getHeight());
		pttItem.setWidth(sendPTTImg.getWidth());
		final Style ptBtnStyle = new Style();
		ptBtnStyle.backgroundImage = sendPTTImg;
		ptBtnStyle.caretColor = (byte) 255;
		pttItem.setStyle(ptBtnStyle);
		pttItem.setSelectedStyle(ptBtnStyle);
		pttItem.setPressedStyle(ptBtnStyle);
		
		// The tap-to-reply button uses one style for normal, selected and pressed, so it looks the
		// same in every state.
		tapToReplyItem = new ActionWidget(localizer.getString("TAP_TO_REPLY"));
		tapToReplyItem.addListener(new LayoutCallback(this));
		tapToReplyItem.setHeight(tapToReplyBtnImg.getHeight());
		final Style tapBtnStyle = new Style();
		tapBtnStyle.backgroundImage = tapToReplyBtnImg;
		tapBtnStyle.foregroundColor = 12500670;
		tapBtnStyle.caretColor = (byte) 255;
		tapBtnStyle.align = 5;
		tapBtnStyle.setInset(1, 5);
		tapToReplyItem.setStyle(tapBtnStyle);
		tapToReplyItem.setSelectedStyle(tapBtnStyle);
		tapToReplyItem.setPressedStyle(tapBtnStyle);
		
		bottomContainer.getNormalStyle().setInsets(0, 5, 5, 5);
		tapToReplyItem.getNormalStyle().setInset(6, 45);
		
		bottomContainer.addChild(tapToReplyItem);
		// Computed after tapToReplyItem is added, so the bottom row's preferred height already
		// includes that button. For example, 320 minus a 60-pixel bottom row gives 260.
		messageContainer.preferredHeight = screenHeight - bottomContainer.prefHeight();
		
		rootContainer.preferredHeight = screenWidth;
		rootContainer.insertChild(0, messageContainer);
		rootContainer.insertChild(2, bottomContainer);
		addGestureListener(rootContainer);

		// The reply editor is listened to by inputListener, whose text-change handling is defined
		// elsewhere.
		inputItem = new com.jalreren.s40.chat.InputListener(this);
		((NativeTextField)inputItem).addListener(inputListener);
		com.ui.screen.Logger.log("Before setup");
		// Starts outside reply mode, matching the tap-to-reply button being the visible bottom
		// item.
		controller.setReplying(false);
		inputItem.autoResize = true;
		Component inputComponent = inputItem;
		// The editor is 50 pixels narrower than the screen; it shares its row with the send
		// button.
		inputComponent.setWidth(ScreenManager.getInstance().getScreenWidth() - 50);
		((NativeTextField)inputItem).setConstraints(500);

		/* Send button */
		try {
			// A failed image load is only printed, leaving sendButton without an image.
			sendButtonImg = Image.createImage("/img/full_touch/button_send.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		sendButton = new ActionWidget();
		sendButton.image = sendButtonImg;
		Style sendButtonStyle = new Style();
		sendButtonStyle.setInsets(0, 0, 0, 0);
		sendButtonStyle.setPadding(5, 0, 0, 0);
		sendButton.setPressedStyle(sendButtonStyle);
		sendButton.setStyle(sendButtonStyle);
		sendButton.setSelectedStyle(sendButtonStyle);
		// The selected and pressed styles are the same object set above, so all three background
		// assignments write to one Style instance.
		Style sendButtonFocusedStyle = sendButton.getSelectedStyle();
		sendButtonFocusedStyle.backgroundColor = 6381921;
		Style sendButtonSelectedStyle = sendButton.getSelectedStyle();
		sendButtonSelectedStyle.backgroundColor = 6381921;		
		Style sendButtonPressedStyle = sendButton.getPressedStyle();
		sendButtonPressedStyle.backgroundColor = 6381921;
		// Pressing the send button is handled by ClearInputListener.
		ClearInputListener sendListener = new ClearInputListener(this);
		sendButton.addListener(sendListener);
		
		Style tapToReplContainerStyle = new Style();
		tapToReplContainerStyle.backgroundColor = 6381921;
		tapToReplContainerStyle.setPadding(5, 5, 2, 2);
		
		// Holds the editor at index 0 and the send button at index 4. It is not put into
		// bottomContainer here; refreshTapToReply removes it again to bring tapToReplyItem back.
		tapToReplyContainer = new Container(2);
		tapToReplyContainer.setPressedStyle(tapToReplContainerStyle);
		tapToReplyContainer.setStyle(tapToReplContainerStyle);
		tapToReplyContainer.setSelectedStyle(tapToReplContainerStyle);
		tapToReplyContainer.insertChild(4, sendButton);
		tapToReplyContainer.insertChild(0, inputItem);
		
		Style sendButtonNormalStyle = sendButton.getNormalStyle();
		sendButtonNormalStyle.backgroundColor = 6381921;
		
		// Remaining setup runs later as a serially queued FlushRunnable.
		Viber.runSerially(new FlushRunnable(this),
			"ConversationScreen",
			"Unhandled Excpetion occured during adding new element.",this);
	}
	
	// FULLTOUCH
	public final void refreshTapToReply() {
		if(Viber.isFullTouchDevice()) {
		    if (bottomContainer != null) {
			    if(!bottomContainer.contains(tapToReplyItem)){
				    bottomContainer.removeChild(tapToReplyContainer);
				    bottomContainer.getNormalStyle().setInsets(5, 5, 5, 5);
				    bottomContainer.addChild(tapToReplyItem);
			    }
		    }
		}
	}

	/**
	 * A NullPointerException from painting, for example when a field was already cleared by close,
	 * is logged instead of propagating out of the paint call.
	 */
	public final void paintContent(Graphics graphics) {
		try {
			super.paintContent(graphics);
		} catch (NullPointerException exc) {
			Logger.logException(exc, "ConversationScreen", "paintGlass");
		}
	}

	/**
	 * Orders fields by their sort key when both have one, otherwise by
	 * timestamp.
	 */
	public static int compareFields(Object first, Object second) {
		BaseField firstField = (BaseField) first;
		BaseField secondField = (BaseField) second;
		int result = 0;
		if (firstField.getText() != null && firstField.getText().length() > 0
				&& secondField.getText() != null && secondField.getText().length() > 0) {
			return firstField.getText().compareTo(secondField.getText());
		}
		long difference = firstField.getTimestamp() - secondField.getTimestamp();
		if (difference < 0L) {
			result = -1;
		} else if (difference > 0L) {
			result = 1;
		}
		return result;
	}

	protected final void pointerReleased(int x, int y) {
		// The base class receives this release. The reply editor loses focus when the
		// tap lands above the bottom container.
		super.pointerReleased(x, y);
		if (inputItem != null && inputItem.editor != null
				&& inputItem.editor.hasFocus() && y < bottomContainer.getAbsoluteY()) {
			inputItem.editor.setFocus(false);
		}
	}

	/**
	 * Builds the keypad layout: a single column with the message list sized to the full screen
	 * height. Any exception inside the block is logged with the "EXPECTED" tag, and the method
	 * still goes on to update the title and queue ReloadTask.
	 */
	private void initScreenNonFT(Message[] messagesArray, Vector groupNotifications) {
		Style mainStyle = this.getStyle();
        mainStyle.backgroundColor = 0xc4c4c4;
	    screenHeight = ScreenUtils.getScreenHeight(this);
		
		try {
			rootContainer = new Container(0);
			messageContainer = new Container(0);
			messageList = new ScrollDownList(this, 0);
		
		    loadEarlierItem = new ActionWidget(localizer.getString("LOAD_EARLIER_MESSAGES"));
		    loadEarlierItem.addListener(new EventForwarder(this));

		    populateMessages(messagesArray, groupNotifications);

		    inputScreen = createInputScreen(inputScreen, 1, false);
			
			((NativeTextField)inputScreen).setConstraints(500);
			
			/* messageContainer */
			messageContainer.setStretch(false);
			Component messagesList = messageList;
			messagesList.scrollRatioY = 1;
			messageContainer.addChild(messageList);
			messageContainer.preferredHeight = screenHeight;
			rootContainer.preferredHeight = screenHeight;
			rootContainer.addChild(messageContainer);
			addGestureListener(rootContainer);			
			// A null messagesArray throws here and ends up in the catch below. An empty one skips
			// the move to the last message.
			if (messagesArray.length > 0) {
				// Scrolls towards the newest message, the last element of the array, using its id.
				moveToBottom(messagesArray[messagesArray.length - 1]
						.getID());
			}		    
			((ScrollDownList)messageList).scrollToEnd();
			refreshMessageList();
		} catch(Exception exc) {
			Logger.log("EXPECTED", "ConversationScreen.initScreenNonFT failed!");
		}

	    updateTitle();

	    Viber.runSerially(new ReloadTask(this), "ConversationScreen", "Unhandled Excpetion occured during adding new element.",this);
	}

	/**
	 * A method which actually loads the messages.
	 * 
	 * @param messagesArray
	 *            The messages to be loaded.
	 * @param groupNotifications
	 *            The group notifications to be loaded.
	 */
	private void populateMessages(final Message[] messagesArray, Vector groupNotifications) {
		// A null array returns before anything is added, so groupNotifications is not read either.
		if (messagesArray == null) {
			return;
		}
		// SelectionList gathers message fields and notification fields together, so resort can put
		// them into one order.
		final SelectionList list = new SelectionList(this);
		for (int i = 0; i < messagesArray.length; i++) {
			Logger.log("INFO", "in conv mess type = "
					+ messagesArray[i].getMessageType());
			Logger
					.log("INFO", "in conv phone num: "
							+ messagesArray[i].getPhoneNumber());

			// The presenter turns each message into a field. A null result, for a message it does
			// not display, is skipped.
			final MessageField messageField = controller.createMessageField(messagesArray[i]);

			if (messageField != null) {
				list.addElement(messageField);
			}
		}
		
		for(int i=0; i<groupNotifications.size(); i++) {
			BaseField field = controller.createNotificationField((GroupNotification)groupNotifications.elementAt(i));
			if(field != null) {
				list.addElement(field);
			}
		}
		
		com.ui.screen.Logger.log("MessagesArray size: " + messagesArray.length + " messageFieldObjs length: " + list.size());
		list.resort();

		// Whether more history exists is asked relative to the first array element. When it does,
		// the list is marked unsorted and the load-earlier item goes in at index 0, ahead of every
		// message.
		if (controller.hasEarlierMessages(controller.getConversation(), messagesArray[0])) {
			list.setSorted(false);
			list.insertElementAt(loadEarlierItem, 0);
		}
		
	    // Inserts the whole batch at the top of messageList, keeping the list's order.
	    insertMessages(list);
	}

	/**
	 * Keypad layouts need at least two children before scrolling, full-touch ones at least one.
	 * With one child on a keypad device only the title is updated. The child fetched from getChild
	 * is not used, and any exception is only printed.
	 */
	public final void refreshMessageList() {
		try {
			final int elementAdjust = fullTouch ? 1 : 2;
			final int msgsCount = messageList.children.size();
			if (msgsCount > 1 && !fullTouch || msgsCount > 0
					&& fullTouch) {
				messageList.getChild(msgsCount - elementAdjust);
				scrollToBottom();
			}
			updateTitle();
			return;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Walks the vector from the end and inserts each element at index 0. For [A, B, C], C goes in
	 * first, then B before it, then A, so the list starts A, B, C ahead of any existing children.
	 */
	private void insertMessages(final Vector list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			final Component current = (Component) list.elementAt(i);
			messageList.insertChild(0, current);
		}
	}

	/**
	 * Scrolls a list to bottom.
	 */
	public final void scrollToBottom() {
		((ScrollDownList)messageList).scrollToEnd();
	}

	// ------------------------------------ LISTENER METHODS ------------------------------------

	public final void keyPressed(final int keyCode) {
		// A newline key while the input is shown sends the typed text and is not passed to the
		// base canvas. Every other key goes to the base canvas.
		boolean consumed = false;
		if (keyCode == '\n' && textInputActive) {
			submitTextInput();
			consumed = true;
		}
		if (!consumed) {
			super.keyPressed(keyCode);
		}
	}

	/**
	 * Adapts the layout once the screen is shown.
	 */
	protected final void notifyActionListeners() {
		if (!canDismiss() && !showCompleted || locationPending) {
			if(!fullTouch) {
			    screenHeight = ScreenUtils.getScreenHeight(this);
			    Logger.log("INFO", "ConversationScreen::onShowCompleted() screenHeight="+screenHeight);
			    
			    int messageHeight = screenHeight;
        		if (rootContainer != null) {
        			if (bannerContainer != null && rootContainer.contains(bannerContainer)) {
        				messageHeight -= bannerContainer.prefHeight();
        			}
        			if (textInputActive && rootContainer.contains(inputScreen)) {
        				messageHeight -= inputScreen.prefHeight();
        			}
        		}
        		if (messageContainer != null) {
        			messageContainer.preferredHeight = messageHeight;
        			Viber.runSerially(new RefreshRunnable(this),
        					"onShowCompleted",
        					"Unhandled Excpetion occured during show Conversation screen.",this);
        		}
        		rootContainer.preferredHeight = screenHeight;
			}
			// The base listeners run before the controller null check. That check catches a close
			// that started while they ran.
			super.notifyActionListeners();

			if (controller == null) {
				// The leaving already started.
				return;
			} else if (locationPending) {
				Logger.log("INFO",
						"== ConversationScreen:: onShowCompleted show Location Screen");
				// The flag is cleared before queueing, so a later call cannot open the location
				// screen twice. Returning here skips the draft restore and onShowCompleted for
				// this call.
				locationPending = false;
				Viber.runSerially(new OpenItemTask(this),
						"showLocation", "Unhandled Excpetion occured during show Location.",this);
				return;
			}
			Logger.log("INFO",
					"== ConversationScreen:: onShowCompleted, isTextInputActive = "
							+ textInputActive);
			
			// After an earlier-messages load, focus returns to the element saved by
			// requestEarlierMessages.
			if (pendingRefresh) {
				focusedElement.requestFocus();
			}
			// A saved draft is put back into the input with the caret at its end; for example, a
			// 5-character draft puts the caret at 5.
			final String draft = controller.getDraft();
			if (draft != null) {
				((TextEditField)inputScreen).setText(draft);
				((TextEditField)inputScreen).setCaretPosition(draft.length());
			}

			controller.onShowCompleted();

			refreshMessageList();

			// Marks the first show as done, so later calls do nothing unless a location open is
			// pending.
			showCompleted = true;
			return;
		}
		return;
	}

	/**
	 * Register the commands for this screen.
	 */
	private void initCommands() {
		
		if(Viber.isFullTouchDevice()) {
			Image addParticipantsImage = null;
			try {
				addParticipantsImage = Image.createImage("/img/full_touch/add_contact_icon_fulltouch.png");
			} catch(Throwable t) {
				throw new RuntimeException(Logger.describe(t, "ConversationScreen", "initCommands", "Failed to load icon for add participants button."));
			}
			addParticipantsCommand = new IconLabeledCommand(localizer.getString("ADD_PARTICIPANTS"),addParticipantsImage,Command.OK, 1);			
		} else {
			addParticipantsCommand = new Command(localizer.getString("ADD_PARTICIPANTS"),Command.ITEM, 1);
		}
		commandList = new Vector();
		notificationsCommand = IconLabeledCommand.replaceLabel(notificationsCommand, getNotificationsLabel(), this);
		// None of these commands are added while text input is active.
		if (!textInputActive) {
			if(fullTouch) {
				commandList.addElement(addParticipantsCommand);
			}
			commandList.addElement(sendPictureCommand);
		    if(!fullTouch) {
			    commandList.addElement(replyCommand);
		    }
			commandList.addElement(locationCommand);
			// For group type 0, add-to-contacts is offered only when the contact list is non-empty
			// and no stored number matches the conversation id by ContactManager.isSameNumber. A
			// null or empty contact list never offers it.
			if (controller.getConversation().getGroupType() == 0) {
				final String number = controller.getConversation()
						.getID();
				final Vector contacts = ContactManager.getInstance().getContacts();
				
				boolean isContactAvailable = false;
				if(contacts != null && contacts.size() > 0) {
					for(int i = 0; i < contacts.size(); i++) {
						final Contact current = (Contact) contacts.elementAt(i);
						if(current != null) {
							final String[] phones = current.getPhoneNumbers();
							if(phones != null) {
							  for(int j = 0; j < phones.length; j++) {
								  final String phoneItem = phones[j];
								  if(ContactManager.isSameNumber(phoneItem, number)) {
									  isContactAvailable = true;
									  break;
								  }
							  }
							}
						}
						// Stops the outer scan as soon as the inner loop has found a match.
						if(isContactAvailable) {
							break;
						}
					}	
					if(!isContactAvailable) {
						commandList.addElement(addContactCommand);
					}
				}
			}
			// Group type 1 conversations get view-participants, leave and rename commands.
			if (controller.getConversation().getGroupType() == 1) {
				commandList.addElement(viewParticipantsCommand);
				commandList.addElement(leaveGroupCommand);
				commandList.addElement(groupNameCommand);
			}
			// Keypad devices get add-participants at the end of the list, while full-touch ones
			// get it first.
			if (!fullTouch) {
				commandList.addElement(addParticipantsCommand);
			}
		}
		addCommands();
	}

	/**
	 * Update the commands according to the selection.
	 * 
	 * @param newState
	 *            current selected component
	 */
	private void updateCommands(final int newState) {
		try {
			// Add-to-contacts is always removed first and re-added below only when the focused
			// message's sender is not in a non-empty contact list.
			removeCommand(addContactCommand); 
		} catch (Exception exc) {
			Logger.logException(exc, "ConversationScreen", "updateCommands");
		}
		
		try {
			// Any non-zero state offers delete and forward; state 0 removes them. The resend
			// command is always dropped and only state 3 adds it back.
			if (newState != 0) {
				addCommand(deleteCommand);
				addCommand(forwardCommand);
			} else {
				removeCommand(deleteCommand);
				removeCommand(forwardCommand);
			}
			
			removeCommand(resendCommand);
			
		} catch (final Exception exc) {
			Logger.logException(exc, "ConversationScreen", "updateCommands");
		}
		
		// Sender lookup applies only to states 1 and 2 with a focused message whose direction is
		// 0.
		if ((newState == 2 || newState == 1)
			&& (focusedMessage != null)	&& focusedMessage.message.getDirection() == 0) {
			
			final String number = focusedMessage.message.getPhoneNumber();
			final Vector contacts = ContactManager.getInstance().getContacts(); 
			boolean isContactAvailable = false;
			
			if(contacts != null && contacts.size() > 0) {
			    for(int i = 0; i < contacts.size(); i++) {
					final Contact current = (Contact) contacts.elementAt(i);
					if(current != null) {
						final String[] phones = current.getPhoneNumbers();
						if(phones != null) {
						    for(int j = 0; j < phones.length; j++) {
								final String phoneItem = phones[j];
								if(ContactManager.isSameNumber(phoneItem, number)) {
									isContactAvailable = true;
									break;
								}
							}
						}
					}
					if(isContactAvailable) {
						break;
					}
			    }
			    if(!isContactAvailable) {
				    addCommand(addContactCommand);
			    }
		    }
		}
	    
		// Group type 1 conversations first drop open-location, forward and the per-sender message
		// command. State 2 on a direction-0 message then re-adds forward and a fresh "message
		// <name>" command, using the contact's name when found and the raw number otherwise.
		if(controller.getConversation().getGroupType() == 1) {
		    try {
			    removeCommand(openLocationCommand);
			    removeCommand(forwardCommand);
			    removeCommand(messageCommand);
		    } catch (final Exception exc) {
			    Logger.logException(exc, "ConversationScreen", "updateCommands");
		    }
		    if(newState == 2) {
		    	if(focusedMessage != null && focusedMessage.message.getDirection() == 0) {
		    		addCommand(forwardCommand);
			    	final String requester = focusedMessage.message.getPhoneNumber();
				    Contact group = ContactManager.getInstance().findContact(requester, false);
				    String name;
				    if(group != null) {
				    	name = group.getName();
				    } else {
				    	name = requester;
				    }
		    		String messageText = localizer.getString("MESSAGE") + " " + name;
				    messageCommand = new Command(messageText, Command.ITEM, 1);
		    		addCommand(messageCommand);
			    	// Open location is offered when the focused group message has coordinates.
				    if (focusedMessage.message.getLatitude() != 0
				    		&& focusedMessage.message.getLongitude() != 0 && !Viber.isTouchScreenDevice()) {
			    		addCommand(openLocationCommand);
			    	}
			    }
		    }
		}
		
		// States 1, 2 and 3 refresh the selection commands; state 0 clears them. Leaving state 1
		// removes the view-picture command. Going from state 1 to 0 with a focused message puts
		// delete and forward back.
		switch (newState) {
		case 1:
			updateMessageCommands(true);
			addCommand(viewPictureCommand);
			break;
		case 0:
			updateMessageCommands(false);
			if(lastCommandState == 1) {
				try {
					removeCommand(viewPictureCommand);
				} catch (Exception exc) {
					Logger.logException(exc, "ConversationScreen", "updateCommands - commandViewPhoto");
				}
			    if(focusedMessage != null) {
				    addCommand(deleteCommand);
				    addCommand(forwardCommand);
			    }
			}
			break;
		case 2:
		    	updateMessageCommands(true);
				if(lastCommandState == 1) {
					try {
						removeCommand(viewPictureCommand);
					} catch (Exception exc) {
						Logger.logException(exc, "ConversationScreen", "updateCommands - commandViewPhoto");
					}
				}
				break;
		case 3:
			updateMessageCommands(true);
			addCommand(resendCommand);
			if(lastCommandState == 1) {
				try {
					removeCommand(viewPictureCommand);
				} catch (Exception exc) {
					Logger.logException(exc, "ConversationScreen", "updateCommands - commandViewPhoto");
				}
			}
			break;
		default:
			break;
		}
		
		// Stored last, so the next call compares against this state.
		lastCommandState = newState;
	}
	
    /**
     * Registers commandList from its last element to its first.
     */
    private void addCommands() {
		for (int i = commandList.size() - 1; i >= 0; i--) {
			final Command command = (Command) commandList.elementAt(i);
			addCommand(command);
		}		
	}
    /**
	 * Update the location, forward and delete commands of a message.
	 * @param isSelected
	 *            true if a message is selected.
	 */
	private void updateMessageCommands(final boolean isSelected) {
		if(Viber.isTouchScreenDevice()) {
			return;
		}
		
		try {
			removeCommand(openLocationCommand);
			removeCommand(forwardCommand);
			removeCommand(deleteCommand);
		} catch (final Exception exc) {
			Logger.logException(exc, "ConversationScreen", "updateMsgCommands");
		}

		if (isSelected) {
		    addCommand(forwardCommand);
			if (focusedMessage != null && focusedMessage.message.getLatitude() != 0 && focusedMessage.message.getLongitude() != 0) {
				addCommand(openLocationCommand);
			}
	    	addCommand(deleteCommand);
		}
	}

	/**
	 * Creates and adds the group notification banner to the layout.
	 * @param mode The mode to add notification for.
	 * @param add add or remove the banner.
	 */
	public final void setGroupBanner(final int mode, final boolean add) {
		Logger.log("INFO", "ConversationScreen::addRemoveGroupBanner("+mode+", "+add+")");
		
		int tapToReplyH = bottomContainer != null && fullTouch ? (bottomContainer.prefHeight() + 10) : 0;
		Logger.log("INFO", "ConversationScreen::addRemoveGroupBanner() tapToReplyH="+tapToReplyH);
		Logger.log("INFO", "ConversationScreen::addRemoveGroupBanner() screenHeight="+screenHeight);
	
		if (add) {
			/* Init banner style */
			final Style bannerLabelActiveStyle = new Style();
			final Style bannerLabelInactiveStyle = new Style();
			
			int bannerBackgroundColor = 16119260;
			
			// Full-touch devices use a different background colour and 6-pixel insets on three
			// sides of both label styles.
			if(fullTouch) {
			    bannerBackgroundColor = 13092807;
			    bannerLabelActiveStyle.setInset(6, 6);
			    bannerLabelActiveStyle.setInset(1, 6);
		        bannerLabelActiveStyle.setInset(3, 6);
			    bannerLabelInactiveStyle.setInset(6, 6);
			    bannerLabelInactiveStyle.setInset(1, 6);
		        bannerLabelInactiveStyle.setInset(3, 6);
			}
			
			bannerContainer = new Container(2);
			final Style bannerContainerStyle = bannerContainer.getNormalStyle();
			bannerContainerStyle.backgroundColor = bannerBackgroundColor;
			final Style bannerContainerGlassStyle = bannerContainer.getNormalStyle();
			
			bannerContainerGlassStyle.caretColor = (byte) 200;

			final Container bannerLabelContainer = new Container(1);
			
			final Style bannerLabelContainerStyle = bannerLabelContainer.getNormalStyle();
			final BitmapFactory bannerLabelContainerBackground = BitmapFactory.createDefaultBorder();
			bannerLabelContainerStyle.setBorder(bannerLabelContainerBackground);
 
			final BaseWidget bannerTextItem = new BaseWidget();
			final Style bannerTextItemStyle = bannerTextItem.getNormalStyle();
			final Font bannerTextItemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			bannerTextItemStyle.font = bannerTextItemFont;
			final Style bannerTextItemStyle2 = bannerTextItem.getNormalStyle();
			bannerTextItemStyle2.caretColor = (byte) 0;
			final Style bannerTextItemStyle3 = bannerTextItem.getNormalStyle();
			bannerTextItemStyle3.foregroundColor = 0;

			bannerLabel = new ActionWidget();

			// Mode 4 shows the muted notice with an Unmute label and mode 5 the only-participant
			// notice with an Add label. Any other mode leaves both texts empty.
			switch (mode) {
			case 4:
				bannerTextItem.setText(localizer.getString("THE_CONVERSATION") + " "+ localizer.getString("IS_MUTED"));
				bannerLabel.setText(localizer.getString("UNMUTE"));
				break;
			case 5:
				bannerTextItem.setText(localizer.getString("YOU_ARE_THE_ONLY") + " " + localizer.getString("PARTICIPANT"));
				bannerLabel.setText(localizer.getString("ADD"));
				break;
			default:
				break;
			}

			// Init banner style
			final Font bannerLabelTextFont = Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			bannerLabelActiveStyle.font = bannerLabelTextFont;
			bannerLabelActiveStyle.caretColor = (byte) 0;
			final BitmapFactory bannerLabelBackground = BitmapFactory.createDefaultBorder();
			bannerLabelActiveStyle.setBorder(bannerLabelBackground);
			
			// The inset is the width left after the text, the label and 10 pixels, floored at
			// zero. For example, 240 - 150 - 40 - 10 gives 40, and a result of -20 becomes 0.
			bannerLabelActiveStyle.setInset(4, Math.max(0, ScreenManager.getInstance().getScreenWidth() - bannerTextItem.prefWidth()- bannerLabel.prefWidth() - 10));
			bannerLabelActiveStyle.foregroundColor = 3355443;
			final Font bannerLabelTextFonta = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			bannerLabelInactiveStyle.font = bannerLabelTextFonta;
			bannerLabelInactiveStyle.caretColor = (byte) 0;
			final BitmapFactory bannerLabelBackgrounda = BitmapFactory.createDefaultBorder();
			bannerLabelInactiveStyle.setBorder(bannerLabelBackgrounda);
			
			bannerLabelInactiveStyle.setInset(4, Math.max(0, ScreenManager.getInstance().getScreenWidth()- bannerTextItem.prefWidth() - bannerLabel.prefWidth() - 10));
			bannerLabelInactiveStyle.foregroundColor = 3355443;

			Image activeImg = null;
			Image inactiveImg = null;
			
			try {
				inactiveImg = Image.createImage("/img/text_field_background_unfocused.png");
				activeImg = Image.createImage("/img/text_field_background_focused.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Each background image is assigned only if it loaded; a failed load leaves the style
			// without an image.
			if(inactiveImg != null) {
				bannerLabelActiveStyle.backgroundImage = inactiveImg;
			}
			if(activeImg != null) {
				bannerLabelInactiveStyle.backgroundImage = activeImg;
			}
			
			bannerLabel.setStyle(bannerLabelInactiveStyle);
			bannerLabel.setSelectedStyle(bannerLabelActiveStyle);
			bannerLabel.setPressedStyle(bannerLabelInactiveStyle);
			bannerLabel.setFocusable(true);
			bannerContainer.insertChild(3, bannerTextItem);
			bannerContainer.insertChild(4, bannerLabel);
			
			// Taps on the banner label go to BackKeyListener, which receives the mode so it can
			// act on the notice shown.
			bannerLabel.addListener(new BackKeyListener(this, mode));
			// On full touch the banner goes to index 1, between the messages at 0 and the bottom
			// row at 2. Keypad layouts append it at the end.
			if(fullTouch) {
				rootContainer.insertChild(1, bannerContainer);
			} else {
			    rootContainer.addChild(bannerContainer);
			}
			
			if (textInputActive) {
				messageContainer.preferredHeight = screenHeight - inputScreen.prefHeight() - bannerContainer.prefHeight() - tapToReplyH;
			} else {
				messageContainer.preferredHeight = screenHeight - bannerContainer.prefHeight() - tapToReplyH;
			}
			// Keypad devices also run disableCategoryBar after adding the banner, which records
			// the orientation and adds another action listener.
			if(!fullTouch) {
				disableCategoryBar();
			}
		} else {
			// The removed container is cleared but kept as a reference. Later checks therefore
			// test rootContainer.contains(bannerContainer) rather than testing it for null.
			rootContainer.removeChild(bannerContainer);
			bannerContainer.clear();
			bannerLabel = null;
			
			if (textInputActive) {
				messageContainer.preferredHeight = screenHeight - inputScreen.prefHeight() - tapToReplyH;
			} else {
				messageContainer.preferredHeight = screenHeight - tapToReplyH;
			}
		}
	}

	/**
	 * Add or remove the abstract input field.
	 * 
	 * @param stateFlag
	 *            true to add; false to remove.
	 */
	private void setTextInputActive(final boolean stateFlag) {
		int tapToReplHeight = 0;
		
		if(bottomContainer != null) {
			tapToReplHeight = bottomContainer.prefHeight() + 10;
		}
		
		if (stateFlag) {
			// An input left in another mode, such as 2 for the group name or 3 for adding a
			// contact, is replaced by a mode-1 reply input before being shown.
			if (inputScreen.getMode() != 1) {
				inputScreen = createInputScreen(inputScreen, 1, false);
			}
			if(fullTouch) {
			    // On full touch the input goes above the messages at index 0; keypad layouts
			    // append it below.
			    rootContainer.insertChild(0, inputScreen);
			} else {
			    rootContainer.addChild(inputScreen);
			}
			textInputActive = stateFlag;
			

			if (bannerContainer != null && rootContainer.contains(bannerContainer)) {
				messageContainer.preferredHeight = screenHeight- inputScreen.prefHeight() - bannerContainer.prefHeight() - tapToReplHeight;
			} else {
				messageContainer.preferredHeight = screenHeight- inputScreen.prefHeight() - tapToReplHeight;
			}
			
			// The input takes focus and is activated only after the heights are set.
			setFocusedItem(inputScreen);
			
			((TextEditField)inputScreen).activate();
			return;
		}
		// Hiding updates only the flag and the message height in this branch.
		textInputActive = stateFlag;
		if (bannerContainer != null && rootContainer.contains(bannerContainer)) {
			messageContainer.preferredHeight = screenHeight - bannerContainer.prefHeight() - tapToReplHeight;
		} else {
			messageContainer.preferredHeight = screenHeight - tapToReplHeight;
		}  
	}

	/**
	 * The label names the action a toggle would perform: with location on it reads as turning off,
	 * otherwise as turning on.
	 */
	private String updateLocationTitle() {
		String newMenuTitle = locationOn ? localizer.getString("TURN_OFF"): localizer.getString("TURN_ON");
		return newMenuTitle += " " + localizer.getString("LOCATION");
	}
	
	/**
	 * Label ends with the presenter's current smart-notification state, on or off.
	 */
	private String getNotificationsLabel() {
		String smartNotificationsTitle = localizer.getString("SMART_NOTIFICATIONS") + " ";
		smartNotificationsTitle += controller.isSmartNotificationsOn() ? localizer.getString("ON"): localizer.getString("OFF");
		return smartNotificationsTitle;
	}

	/**
	 * Jumps to the next screen to resolve the action.
	 */
	public final void onAction(final ActionEvent event) {
		final Command command = event.getCommand();
		if (command == replyCommand) {
			controller.setReplying(true);
			if (!textInputActive) {
				setTextInputActive(true);
			}
		}else if (command == sendCommand) {
			submitTextInput();
		} else if (command.equals(locationCommand)) {
			final String status = NetworkHelper.getNetworkAvailability();
			if(status != null && status.equalsIgnoreCase("available")) {
				locationOn = !locationOn;
				showLocationStatus(1);
				locationCommand = IconLabeledCommand.replaceLabel(locationCommand, updateLocationTitle(), this);
			}
			else
			{
				showLocationStatus(0);
			}
		} else if (command == openLocationCommand) {
			// Only sets the flag; the location screen opens on the next notifyActionListeners
			// call.
			locationPending = true;
		} else if (command == selectCommand) {
			refreshTapToReply();
			if (focusedMessage != null) {
				/* a focused message holds */
				return;
			}
		} else if (command == backCommand) {
			// Closes this screen before creating the main view, so the draft and location setting
			// are saved first.
			close();
			new MainScreenView();
		} else if (command == sendPictureCommand) {
			controller.onPictureCommand();
			final Localizer loc = AppContext.getInstance().getLocalizer();
			
			final String takePhoto = loc.getString("TAKE_PHOTO");
			final String chooseFromGallery = loc.getString("CHOOSE_FROM_GALLERY");
			// Gallery is listed before taking a photo. BrowseCallback gets both labels so it can
			// tell which option was chosen.
			final String[] options = new String[] {chooseFromGallery, takePhoto };
		    final PopupMenu menu = new PopupMenu(loc.getString("CHOOSE_PICTURE"),options);
		    menu.setListener(new BrowseCallback(this, menu, takePhoto,chooseFromGallery));
		    menu.show();
		} else if (command == sendVoiceCommand) {
			// Records from the capture device for five seconds in this thread, commits and stops
			// the recording, then plays the captured bytes back. Nothing is played if the recorder
			// could not be created.
			final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			final Player player = startVoiceRecord(byteOutputStream);
			if (player != null) {
				try {
					Thread.sleep(5000);
				} catch (final InterruptedException exc) {
					Logger.logException(exc, "ConversationScreen", "sendVoiceMsg");
				}
				stopVoiceRecord(player);
				final byte[] sound = byteOutputStream.toByteArray();
				playVoiceMessage(sound);
			}
		} else if (event.getCommand() == viewPictureCommand) {
			if(focusedMessage != null && lastCommandState == 1) {
				focusedMessage.getActionListener().onDelete(focusedMessage);
			}
	    } else if(command == clearInputCommand) {
	    	// Only acts while the input is shown: focus is dropped, the text emptied, the input
	    	// hidden and the list scrolled to the bottom.
	    	if(textInputActive) {
		    	setFocusedItem(null);
		    	((TextEditField)inputScreen).setText("");
		    	setTextInputActive(false);
		    	refreshMessageList();
	    	}
	    } else if(command.equals(addParticipantsCommand)) {
	    	// If the virtual keyboard is showing, ClearItemsRunnable is queued on the UI thread
	    	// before the presenter starts adding participants.
	    	if(VirtualKeyboard.isVisible()) {
	    		ScreenManager.getInstance().runOnUiThread(new ClearItemsRunnable(this));
	    	}
	    	controller.addParticipants();
		} else if(command.equals(leaveGroupCommand)) {
			// Open dialog to leave the group.
			final CommandScreen alert = new CommandScreen(null);
			alert.setMessage(localizer.getString("LEAVE_GROUP_DIALOG"));
			final Command leaveGroupComm = new Command(localizer.getString("LEAVE"), Command.SCREEN, 1);
			final Command cancel = new Command(localizer.getString("CANCEL"), Command.CANCEL,1);
			final Command mute = new Command(localizer.getString("MUTE"), Command.OK, 1);
			// Mute is offered in the leave dialog only if the conversation is not already muted.
			// OptionsCommandListener gets all three commands so it can compare against them.
			if (!controller.getConversation().isMuted()) {
				alert.addCommand(mute);
			}
			alert.addCommand(cancel);
			alert.addCommand(leaveGroupComm);
			alert.setCommandListener(new OptionsCommandListener(this,alert, mute, cancel, leaveGroupComm));
			alert.setBusy(true);
		} else if(command.equals(groupNameCommand)) {
			// Input mode 2 asks for the group name, with the flag set to true.
			showInputScreen(2, true);
		} else if(command.equals(viewParticipantsCommand)) {
			// The participant list is opened with mode 6 for this conversation before this screen
			// closes.
			new ContactScreen(6, controller.getConversation());
			close();
		} else if(command.equals(notificationsCommand)) {
			controller.toggleSmartNotifications();
			// A new command is built because the label must show the toggled state. replaceCommand
			// keeps its place among the registered commands.
			final Command updatedCommand = new Command(getNotificationsLabel(), Command.ITEM, 2);
			replaceCommand(notificationsCommand, updatedCommand);
			notificationsCommand = updatedCommand;
			showAlert(localizer.getString("SMART_NOTIFICATION_ALERT_TITLE"), getNotificationsLabel());
		} else if(command.equals(addContactCommand)) {
			startAddContact();
		} else if(command.equals(forwardCommand)) {
			if(focusedMessage == null) {
				return;
			} else {
				Message command2 = focusedMessage.message;
				controller.showForwardMenu(command2);
			}
		} else if(command.equals(messageCommand)) {
			if(focusedMessage == null) {
				return;
			} else {
				final String phoneNumber = focusedMessage.message.getPhoneNumber();
				controller.openConversation(phoneNumber);
			}
		} else if(command.equals(deleteCommand)) {
			if(focusedMessage == null) {
				return;
			}
			focusedMessage.getActionListener().onEdit(focusedMessage);
		} else if(command.equals(resendCommand)) {
			if(focusedMessage == null) {
				return;
			}
			// Only text and picture messages can be resent; any other type is not resent, but the
			// field's listener is still called.
			if(focusedMessage.message instanceof TextMessage) {
				controller.sendText(((TextMessage)focusedMessage.message).getText());
			} else if(focusedMessage.message instanceof PictureMessage) {
				controller.sendPicture(((PictureMessage)focusedMessage.message).getImageURL());
			}
			focusedMessage.getActionListener().onEdit(focusedMessage);
		} else {
			Logger.log("INFO", "Other action");
		}
	}

	/**
	 * The number to save comes from the focused message's sender in a group conversation (type 1)
	 * and from the conversation id otherwise. If none is found, nothing happens. Full-touch
	 * devices open input mode 3 with the flag false; other devices pass true.
	 */
	public final void startAddContact() {
		
		contactName = null;
		
		if (controller.getConversation().getGroupType() == 1) {
			if (focusedMessage != null) {
			  contactName = focusedMessage.message.getPhoneNumber();
			}
		} else {
			contactName = controller.getConversation().getID();
		}
		if (contactName == null)
			return;

		if(Viber.isFullTouchDevice()) {
			showInputScreen(3, false);
		} else {
			showInputScreen(3, true);
		}
	}

	/**
	 * Show a status dialog about GPS enabled or not.
	 * 
	 * @param statusCode
	 *            <ul>
	 *            <li>0 - unavailable</li>
	 *            <li>1 - available</li>
	 *            </ul>
	 */
	private void showLocationStatus(final int statusCode) {
		String messageContent = null;
		switch(statusCode) {
		case 0:
			messageContent = localizer.getString("LOCATION_UNAVAILABLE");
			break;
		case 1:
			// The ON or OFF key is translated, so the notice reads in the current language.
			String status = locationOn ? "ON" : "OFF";
			String translatedText = localizer.getString(status);
			
			messageContent = localizer.getString("YOUR_LOCATION_IS") + " " + translatedText;
			break;
		default:
			break;
		}
			// Shown for 2000 ms without a busy state. A status code other than 0 or 1 leaves the
			// message null.
			final CommandScreen message = new CommandScreen(null, messageContent, null);
			message.setTimeout(2000);
			message.setBusy(false);
	}

	/**
	 * @return true if current location is on; false if it's off.
	 */
	public final boolean isLocationOn() {
		return locationOn;
	}

	/**
	 * @param mode
	 *            the mode of the input screen.
	 * @param stateFlag
	 *            passed to the input screen.
	 */
	private void showInputScreen(final int mode, final boolean stateFlag) {
		inputScreen = createInputScreen(inputScreen, mode, stateFlag);
		((TextEditField)inputScreen).activate();
	}

    /**
     * Opens the audio capture player and routes the recording into the given stream. If creating
     * the player fails, null is returned. If a later step throws, the partly set-up player is
     * still returned.
     */
    private static Player startVoiceRecord(final ByteArrayOutputStream byteOutputStream) {
		Player player = null;
		try {
			player = Manager.createPlayer("capture://audio");
			player.realize();
			RecordControl recordControl = (RecordControl) player.getControl("RecordControl");
			recordControl.setRecordStream(byteOutputStream);
			recordControl.startRecord();
			player.start();
		} catch (final IOException exc) {
			Logger.logException(exc, "ConversationScreen", "StartVoiceRecord - IOException");
		} catch (final MediaException exc) {
			Logger.logException(exc, "ConversationScreen", "StartVoiceRecord - MediaException");
		}
		return player;
	}

	/**
	 * commit comes before stop and close, so the recorded data is written into the caller's stream
	 * before the player shuts down. Errors are only logged.
	 */
	private static void stopVoiceRecord(final Player player) {
		try {
			RecordControl recordControl = (RecordControl) player.getControl("RecordControl");
			recordControl.commit();
			player.stop();
			player.close();
		} catch (final IOException exc) {
			Logger.logException(exc, "ConversationScreen", "StopVoiceRecording - IOException");
		} catch (final MediaException exc) {
			Logger.logException(exc, "ConversationScreen", "StopVoiceRecording - MediaException");
		}

	}

	/**
	 * Plays the bytes as AMR audio. This screen is registered as listener so playerUpdate can
	 * close the player at end of media.
	 */
	private void playVoiceMessage(final byte[] sound) {
		final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(sound);
		try {
			final Player player = Manager.createPlayer(byteInputStream,
					"audio/amr");
			player.realize();
			player.prefetch();
			player.addPlayerListener(this);
			player.start();

		} catch (final IOException exc) {
			Logger
					.logException(exc, "ConversationScreen",
							"PlayVoiceMsg - IOException");
		} catch (final MediaException exc) {
			Logger.logException(exc, "ConversationScreen",
					"PlayVoiceMsg - MediaException");
		}
	}

	/**
	 * Replace a command in the application bar. Will remove preceding commands
	 * from the list and add them again.
	 */
	private void replaceCommand(final Command source, final Command destination) {
		final Vector list = new Vector();
		Command command;
		for (int i = 0; i < getCommandCount(); i++) {
			command = getCommandAt(i);
			if (command.equals(source)) {
				break;
			}
			list.addElement(command);
		}
		for (int i = 0; i < list.size(); i++) {
			removeCommand((Command) list.elementAt(i));
		}
		removeCommand(source);
		list.addElement(destination);
		for (int i = list.size() - 1; i >= 0; i--) {
			final Command recreate = (Command) list.elementAt(i);
			addCommand(recreate);
		}
	}

	/**
	 * The base close runs first, then hiding is set under the lock so canDismiss and
	 * notifyActionListeners stop work from then on. A non-empty draft and the location flag are
	 * saved through the presenter before it is released and nulled. Once every field is nulled,
	 * later calls from queued tasks find null.
	 */
	public final void close() {
		super.close();
		synchronized(lock) {
			hiding = true;
		}
		
		String draft = null;

		if (inputScreen != null) {
			// Only a non-empty text counts as a draft. The editor is detached whether or not there
			// was text.
			String tempDraft = ((TextEditField)inputScreen).getText();
			if(tempDraft!=null && tempDraft.length()>0) {
				draft = tempDraft;
			}
			((NativeTextField)inputScreen).detachEditor();
		}

		if (draft != null && draft.length() > 0) {
			controller.saveDraft(controller.getConversation(), draft);
		}

		controller.saveLocationSetting(controller.getConversation(), locationOn);
		controller.release();

		// Cancels any pending idle task, since the timer thread would otherwise keep a reference
		// to this screen.
		timer.cancel();

		commandList = null;
		contactName = null;
		replyCommand = null;
		sendCommand = null;
		selectCommand = null;
		backCommand = null;
		clearInputCommand = null;
		sendPictureCommand = null;
		locationCommand = null;
		addContactCommand = null;
		openLocationCommand = null;
		forwardCommand = null;
		deleteCommand = null;
		viewPictureCommand = null;
		notificationsCommand = null;
		addParticipantsCommand = null;
		leaveGroupCommand = null;
		groupNameCommand = null;
		viewParticipantsCommand = null;
		sendVoiceCommand = null;
		messageCommand = null;
		resendCommand = null;
		focusedMessage = null;
		focusedElement = null;
		controller = null;
		localizer = null;
		inputScreen = null;
		messageList = null;
		messageContainer = null;
		rootContainer = null;
		bottomContainer = null;
		tapToReplyContainer = null;
		bannerContainer = null;
		bannerLabel = null;
		loadEarlierItem = null;
		tapToReplyItem = null;
		pttItem = null;
		inputItem = null;
		sendButton = null;
		inputListener = null;
	}

	/**
	 * Sends whatever the input holds. A null input screen does nothing.
	 */
	private void submitTextInput() {
		if (inputScreen != null) {
			String input =((TextEditField)inputScreen).getText();
			sendText(input);
		}
	}

	/**
	 * Sends the composed text to the peer. If the text is null it has no
	 * effect.
	 */
	private void sendText(String textToSend) {
		if (textToSend != null) {
			// Line breaks become spaces, so "a\nb" is sent as "a b". The input is cleared only if
			// the presenter reports the send succeeded, leaving the text in place after a failure,
			// but it is hidden in both cases.
			final String replacedText = textToSend.replace('\n', ' ');
			textInputActive = false;
			if (controller.sendText(replacedText)) {
				((TextEditField)inputScreen).setText("");
				if(inputItem != null) {
					inputItem.setText("");
				}
			}
			setTextInputActive(false);
		}
	}

	/**
	 * A failure while building or adding the field is only printed. Keypad devices also scroll to
	 * the new message's id, and a NoOpRunnable is queued in the same serial queue afterwards.
	 */
	public final void addMessage(final Message message) {
		try {
			if (message != null) {
				addNewElement((BaseField)controller.createMessageField(message));
			}
		} catch (final Exception exc) {
			exc.printStackTrace();
		}
		if(!Viber.isFullTouchDevice() && message != null) {
			moveToBottom(message.getID());
		}
		Viber.runSerially(new NoOpRunnable(this), "ConversationScreen", "Unhandled Excpetion occured during adding new element.",this);
	}

	/**
	 * Records the target id and time in a placeholder, then queues ClearItemsRunnable, which reads
	 * it through getPendingScroll.
	 */
	private void moveToBottom(final String messageId) {
		pendingScroll = new PlaceholderItem(this, messageId,System.currentTimeMillis());
		if(pendingScroll != null){
			Viber.runSerially(new ClearItemsRunnable(this),
				"moveNonFocusElementToBottom",
				"Unhandled Excpetion occured during moveNonFocusElementToBottom.", this);
		}
	}

	/**
	 * A null notification is ignored. A null field from the presenter is ignored by addNewElement.
	 */
	public final void addGroupNotification(final GroupNotification notification) {
		if (notification != null) {
			addNewElement(controller.createNotificationField(notification));
		}
	}

	/**
	 * Add new element.
	 * 
	 * @param field
	 *            the field to be added.
	 */
	private void addNewElement(final BaseField field) {
		messageList.children.size();
		if (field != null) {
			Viber.runSerially(new InsertItemRunnable(this,field),
					"addNewElement",
					"Unhandled Excpetion occured during addNewElement.",this);
			updateTitle();
			scrollToBottom();
		}
	}

	/**
	 * Updates the MessageField with the message information e.g. TextMessage
	 * may change its status into sent.
	 */
	public final void updateMessage(Message message) {
		MessageField field;
		if (message != null) {
			try {
				field = getMessageField(message);

				if (field == null) {
					return;
				}
				if (message.getMessageStatus() == 2) {
					ScreenManager.getInstance().runOnUiThread(new ShowViewRunnable(this, field));
				} else {
					ScreenManager.getInstance().runOnUiThread(new HideViewRunnable(this, field));
				}
			} catch (Exception exc) {
				Logger.logException(exc, "ConaddNewElementversationScreen", "updateMessageField");
			}
		}

		updateTitle();
		Viber.runSerially(new RedrawRunnable(this),"ConversationScreen", "Unhandled Excpetion occured during adding new element.",this);
	}

	/**
	 * Updates the MessageField found by the message id with the message
	 * information.
	 */
	public final void updateThumbnail(Message message) {
		MessageField field;
		if (message != null) {
			try {
				field = getMessageFieldById(message);

				if (field == null) {
					return;
				}
				if (field instanceof BubbleMessage) {
					((BubbleMessage) field).setMessage(message);
				}

				if (message.getMessageStatus() == 2) {
					ScreenManager.getInstance().runOnUiThread(new ReloadViewRunnable(this, field));
				} else {
					ScreenManager.getInstance().runOnUiThread(new RefreshViewRunnable(this, field));
				}
			} catch (Exception exc) {
				Logger.logException(exc, "ConaddNewElementversationScreen", "updateMessageField");
			}
		}

		updateTitle();
		Viber.runSerially(new DeferredRedrawRunnable(this),"ConversationScreen", "Unhandled Excpetion occured during adding new element.",this);
	}

	/**
	 * Get message field holding the supplied message.
	 * 
	 * @return MessageField.
	 */
	private MessageField getMessageField(Message message) {
	    MessageField field = null;
	    if (message != null) {
			int msgsCount = messageList.children.size() - 1;
			while (msgsCount >= 0) {
				final Component current = messageList.getChild(msgsCount);
				if (current != null && current instanceof MessageField) {
					if (((MessageField) current).message == message) {
						field = (MessageField) current;
						break;
					}
				}
				msgsCount--;
			}
		}
		return field;
	}

	/**
	 * Get message field whose message has the id of the supplied message.
	 * 
	 * @return MessageField.
	 */
	private MessageField getMessageFieldById(Message message) {
	    MessageField field = null;
	    if (message != null) {
			int msgsCount = messageList.children.size() - 1;
			while (msgsCount >= 0) {
				final Component current = messageList.getChild(msgsCount);
				if (current != null && current instanceof MessageField) {
					if (((MessageField) current).message.getID().equalsIgnoreCase(message.getID())) {
						field = (MessageField) current;
						break;
					}
				}
				msgsCount--;
			}
		}
		return field;
	}

	/**
	 * The secondary title area is emptied and given a single text widget, so the header shows only
	 * the plain title.
	 */
	public final void setConversationTitle(final String title) {
		setTitle(title);
	    secondaryRoot.clear();
	    secondaryRoot.insertChild(3, new BaseWidget(title));
	}

    /**
     * Builds the header row for the secondary title area. With a focused message (and a focused
     * item that is not a placeholder) it shows the send time, or a sending label for status 1,
     * next to the sender's name. Otherwise it shows only the conversation title. Group
     * conversations (type 1) always use the conversation title as the name.
     */
    public final void createNewTitleContainer() {
    	
    	logInfo("createNewTitleContainer: focusedMessage: "+focusedMessage);
    	
		Container c = new Container();
		Style cst = c.getNormalStyle();
		BitmapFactory bg = BitmapFactory.createGradient(10066329, 16777215, 10066329, 15592941);
		cst.setBorder(bg);
		c.setLayout(0);
		c.preferredWidth = ScreenManager.getInstance().getScreenWidth();
		c.preferredHeight = 30;
		
		int displayMode = 0;
		String personName = "";
		BaseWidget dateTextItem = new BaseWidget();
		displayMode = (focusedMessage == null) ? 0 : 1;
		
		if(focusedItem instanceof PlaceholderItem) {
			displayMode = 0;
		}
		
		switch(displayMode) {
			case 1: {
				logInfo("createNewTitleContainer: time ");
				Message message = focusedMessage.message;
				String requester = message.getPhoneNumber();
				
				if(requester != null && requester.length() != 0){
					boolean isGroup = false;
					// A message of type 1 is looked up with the group flag set. An unknown number
					// falls back to the number itself.
					if(message.getMessageType() == 1) {
					  isGroup = true;
					}
					
					Contact contact;
					contact = ContactManager.getInstance().findContact(requester, isGroup);
					
					if(contact != null) {						
						personName = contact.getName();
					} else {						
						personName = requester;
					}
					
				} else {
					// With no number, only direction-1 messages get the conversation title; other
					// directions keep the empty name.
					if(message.getDirection() == 1) {
						personName = controller.getTitle();
					}					
				}
				
				if(controller.getConversation().getGroupType() == 1) {
					personName = controller.getTitle();
				}
				
				if(message.getMessageStatus() == 1) {
					dateTextItem.setText(localizer.getString("MESSAGE_SENDING"));
				} else {
				    dateTextItem.setText(Utils.formatMessageTime(message.getTimeSent()));
				}
				Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				
				/** dateTextItem setup **/
				dateTextItem.setStretch(false);
				Style ErrMessageStyle = dateTextItem.getNormalStyle();
				ErrMessageStyle.foregroundColor = 12500670;

			    Style ErrMessageStyle0 = dateTextItem.getNormalStyle();
				ErrMessageStyle0.caretColor = (byte) 0;

				Style ErrMessageStyle1 = dateTextItem.getNormalStyle();
				ErrMessageStyle1.font = fnt;
				Style ErrMessageStyle3 = dateTextItem.getNormalStyle();
				ErrMessageStyle3.align = 5;

			    BaseWidget messageTextItem = new BaseWidget(personName);
			    
			    /** messageTextItem setup **/
			    messageTextItem.setStretch(true);
			    Style cst5 = messageTextItem.getNormalStyle();
			    cst5.align = 5;
				
				Style cst5a = messageTextItem.getSelectedStyle();
			    cst5a.align = 5;
			    
			    Style cothpressedTS = messageTextItem.getPressedStyle();
			    cothpressedTS.align = 5;

			    Style cst4 = messageTextItem.getNormalStyle();
			    cst4.caretColor = (byte) 0;
			    
			    /** set text color **/
			    Style cst6 = messageTextItem.getNormalStyle();
			    cst6.foregroundColor = 4274233;
			    
			    // The name takes the screen width minus the time label and 10 pixels; for example
			    // 240 - 60 - 10 gives 170.
			    messageTextItem.setWidth(ScreenManager.getInstance().getScreenWidth()-dateTextItem.prefWidth()-10);
			    
			    c.insertChild(0, dateTextItem);
			    c.insertChild(1, messageTextItem);
		        
		        Style cst8 = c.getNormalStyle();
		        cst8.caretColor = (byte) 255;
	        		
		        break;
		    }
			default: {
				Style cst3 = c.getNormalStyle();
		    	cst3.caretColor = (byte) 255;

		    	BaseWidget messageTextItem;
		    	/** self title initialization **/
		    	if(controller == null) {
		    		messageTextItem = new BaseWidget();
		    	} else {
		    		messageTextItem = new BaseWidget(controller.getTitle());
		    	}

	        	messageTextItem.setStretch(true);
			    Style cst4 = messageTextItem.getNormalStyle();
			    
			    /** self title style setup **/
			    cst4.caretColor = (byte) 0;
			    
			    /** set text color **/
			    Style cst6 = messageTextItem.getNormalStyle();
			    cst6.foregroundColor = 4274233;
			    
			    messageTextItem.setWidth(ScreenManager.getInstance().getScreenWidth()-10);
			    
			    c.insertChild(0,messageTextItem); 
			
			    Style cst5 = messageTextItem.getNormalStyle();
			    cst5.align = 5;
				    
			    Style cst6a = messageTextItem.getSelectedStyle();
			    cst6a.align = 5;
			    
			    Style cothpressedTS = messageTextItem.getPressedStyle();
			    cothpressedTS.align = 5;
				
				Style cst7 = c.getNormalStyle();
		        cst7.align = 5;
			    break;
			}
		}
		
		if(c.children.size() == 0) {
			secondaryRoot.clear();
			secondaryRoot.insertChild(3, new BaseWidget(controller.getTitle()));
			secondaryRoot.getNormalStyle().backgroundColor = 0xffffff;
			secondaryRoot.getNormalStyle().caretColor = (byte)0;
		} else {
			secondaryRoot.clear();
			
			/** secondaryRootStyle initialization **/
			secondaryRoot.getNormalStyle().setPadding(0, 0, 0, 0);
			secondaryRoot.getNormalStyle().setInsets(2, 0, 2, 0);
			secondaryRoot.insertChild(3, c);
		}
    }
    
    public final boolean isScreenActive() {
    	
		return isReady();
		
	}
    
	public final void focusInput() {
		if (inputScreen != null) {
			setFocusedItem(inputScreen);
		}
	}

	/**
	 * Application specific logging.
	 */
	private static void logInfo(String message) {
			Logger.log("INFO", "ConversationScreen: " + message);
	}

	public final ScreenCanvas getScreen() {
		return this;
	}

	/**
	 * Only builds the dialog: it gets cancel and invite commands but no listener, and is not made
	 * busy here, so the caller must handle both.
	 */
	public final CommandScreen createInviteDialog(final String phoneNumber) {
		final CommandScreen alert = new CommandScreen(null);
		alert.setMessage(localizer.getString("IT_SEEMS_THAT") + " " + phoneNumber + " "
				+ localizer.getString("USER_DOESNT_HAVE_VIBER"));
		final Command cancel = new Command(localizer.getString("CANCEL"), Command.CANCEL,1);
		final Command invite = new Command(localizer.getString("INVITE_BUTTON"),Command.OK, 1);
		alert.addCommand(cancel);
		alert.addCommand(invite);
		return alert;
	}

	/**
	 * A single OK command, closed through ClosingCommandListener. setBusy(true) is called after
	 * the listener is attached.
	 */
	public final void showAlert(final String title, final String message) {
		final CommandScreen alert = new CommandScreen(title);
		alert.setMessage(message);
		final Command ok = new Command(localizer.getString("OK"), Command.OK, 1);
		alert.addCommand(ok);
		alert.setCommandListener(new ClosingCommandListener(this, alert));
		alert.setBusy(true);
	}

	/**
	 * Handles the component gaining the focus.
	 */
	public final void onItemFocused(final Component comp) {
		Viber.runSerially(new FocusUpdateTask(this, comp),"focusGained", "Unhandled Excpetion occured during focus gain handle.",this);
	}

	public final void onItemUnfocused(Component comp) {
		Viber.runSerially(new ResetTask(this, comp),"focusLost", "Unhandled Excpetion occured during focus lost handle.",this);
	}

	/**
	 * Save the current focused MessageField and set new command state.
	 */
	public final void saveMessageField(final MessageField messageField) {
		if (messageField == null || messageList == null || !messageList.contains(messageField)) {
			Logger.log("INFO", "saveMessageField: nothing");
			focusedMessage = null;
			return;
		}
		focusedMessage = messageField;
		if(!Viber.isTouchScreenDevice()) {
			if (messageField.message instanceof TextMessage) {
				Logger.log("INFO", "saveMessageField: TextMessage");
				updateCommands(2);
			} else if (messageField.message instanceof PictureMessage) {
				Logger.log("INFO", "saveMessageField: PictureMessage");
				updateCommands(1);
			}
		}
		if (textInputActive) {
			setTextInputActive(false);
		}
	}

	/**
	 * Layout is queued while the repaint is requested straight away, so the first repaint may show
	 * the old layout.
	 */
	public final void revalidateContent() {
		Viber.runSerially(new LayoutTask(this),"revalidateContent()", "",
				this);
		repaint();
	}

	/**
	 * Closes the player when the playback reaches its end.
	 */
	public final void playerUpdate(final Player player, final String event, final Object eventData) {
		try{
			if (!event.equals("endOfMedia")) {
				return;
			}
			try {
				player.stop();
				player.close();
			} catch (final MediaException exc) {
				Logger.logException(exc, "ConversationScreen",
						"playerUpdate - MediaException");
			}
		}catch (Throwable t) { throw new RuntimeException(Logger.describe(t, "ConversationScreen", "playerUpdate", "Unhandled Excpetion occured during playerUpdate.")); }
	}

	/**
	 * Display a dialog when serious error occurs.
	 * 
	 * @param title
	 *            to be displayed in command screen
	 * @param message
	 *            to be displayed in command screen
	 */
	public final void showErrorDialog(final String title, final String message) {
		final CommandScreen alert = new CommandScreen(title);
		alert.setMessage(message);
		final Command ok = new Command(localizer.getString("BACK"), Command.CANCEL, 1);
		alert.addCommand(ok);
		alert.setCommandListener(new DismissCommandListener(this, alert));
		alert.setBusy(true);
	}

	/**
	 * Returns the message of the first MessageField after the first list
	 * element.
	 * 
	 * @return Message or null if there is none
	 */
	public final Message getOldestMessage() {
		if (messageList.children.size() > 0) {
			final int msgsCount = messageList.children.size();
			for(int i = 1; i < msgsCount; i++) {
				final Component current = messageList.getChild(i);
				if(current instanceof MessageField) {
					return ((MessageField) current).message;
				}
			}
		}
		return null;
	}

	/**
	 * Adds lazy loaded messages to the current list of messages.
	 * 
	 * @param messageFields
	 *            the fields to be added.
	 */
	public final void addEarlierMessages(final MessageField[] messageFields) {
		if (messageFields != null) {
			ScreenCanvas.layingOut = true;
			ScreenCanvas.layoutDisabled = true;
			for (int i = messageFields.length - 1; i >= 0; i--) {
				// The screen can be disposed while a batch is being inserted. Returning here
				// clears both layout flags first.
				if(messageList == null) {
					ScreenCanvas.layingOut = false;
					ScreenCanvas.layoutDisabled = false;
					return;
				}
				messageList.insertChild(1, messageFields[i]);
			}
			newElementCount = messageFields.length;
			// close may have nulled the list or presenter during the insert loop; the flags are
			// reset before returning.
			if (messageList == null || controller == null) {
				ScreenCanvas.layingOut = false;
				ScreenCanvas.layoutDisabled = false;
				return;
			}
			// When no older history exists, the load-earlier item is removed.
			if (!controller.hasEarlierMessages(controller.getConversation(), getOldestMessage())) {
				messageList.removeChild(loadEarlierItem);
			}
			ConversationPresenter.loadingEarlier = true;
			ScreenCanvas.layingOut = false;
			ScreenCanvas.layoutDisabled = false;
			messageList.revalidate();
			
			// Dismisses the waiting dialog and clears the presenter's static loading flag after
			// the list has been revalidated.
			if(ConversationPresenter.loadingEarlier) {
				WaitingScreen.dismissWaitingDialog();
				ConversationPresenter.loadingEarlier = false;
			}
			
	        setFocusedItem(messageList.getChild(newElementCount));
		}
	}

	/**
	 * Remove a message field from the list.
	 */
	public final void removeMessageField(final MessageField messageField) {
		if (messageField != null
				&& messageList.contains(messageField)) {
			messageList.removeChild(messageField);
			Viber.runSerially(new RefreshTask(this),"ConversationScreen", "Unhandled Excpetion occured drawing last thumbnail.",this);
			refreshMessageList();
		}
	}

	/**
	 * @return true if the screen is being left; false otherwise.
	 */
	public final boolean canDismiss() {
		synchronized(lock) { return hiding; }
	}
	
	/**
	 * Display orientation values 2 and 4 count as portrait; every other value counts as landscape.
	 */
	private static boolean isPortraitOrientation() {
		final int orientation = Orientation.getDisplayOrientation();
		if(!(orientation == 2 || orientation == 4)) {
			return false;
		}
		return true;
	}
	
    /**
     * Returns immediately while the screen is hiding. Layout is suspended through the static flags
     * during the recalculation and resumed before the base class sees the new size. Only
     * full-touch devices with a message container recompute here: for height 240 with a 30-pixel
     * banner and a 40-pixel active input, the messages get 170.
     */
    protected final void sizeChanged(final int width, final int height) {
    	if(canDismiss()) return;
    	ScreenCanvas.layoutDisabled = true;
    	ScreenCanvas.layingOut = true;
    	if(Viber.isFullTouchDevice() && messageContainer != null){
    		int messageContainerHeight = height;

    		if(rootContainer != null) {
    			if(bannerContainer != null && rootContainer.contains(bannerContainer)) {
    				messageContainerHeight = (height - bannerContainer.prefHeight());
    			}
    		
    		    if(inputScreen != null && rootContainer.contains(inputScreen) && textInputActive) {
    			    messageContainerHeight = messageContainerHeight - inputScreen.prefHeight();
    		    }
    		    
    		    if(inputScreen != null && rootContainer.contains(inputItem) && textInputActive) {
    			    messageContainerHeight = messageContainerHeight - ((NativeTextField)inputItem).prefHeight();
    		    }
    		    
    		    messageContainer.preferredHeight = messageContainerHeight;
    		    
    		    rootContainer.preferredHeight = height;
    		}
    		
    		// A height larger than the last known one while not in portrait brings back the
    		// tap-to-reply button and leaves reply mode.
    		boolean isScreenSizeChanged = height > screenHeight && !isPortraitOrientation();
    		// Editor focus is read before anything below changes it. Turning into portrait while
    		// the editor had focus reactivates the editor.
    		boolean isInputFocusedBeforeRotation = ((NativeTextField)inputItem).editor.hasFocus();
    		
    		final int newOrientation = isPortraitOrientation() ? 2 : 1;
    		final boolean needRefresh = orientation != newOrientation;
    		
    		if(isScreenSizeChanged) {
    			refreshTapToReply();
    			controller.setReplying(false);
    		}
    		
			if(isInputFocusedBeforeRotation && needRefresh && isPortraitOrientation()) {
				inputItem.activate();
			}
    		
			if(isPortraitOrientation()) {
			}
			else {
			// Outside portrait the editor is revalidated for the new width.
			inputItem.revalidate();
			}
			
    		// Only after a real orientation change is each bubble's text rewrapped for the new
    		// width and its preferred size reset. Children that are not BubbleMessage, or whose
    		// message is not a TextMessage, throw ClassCastException and are skipped.
    		if(messageList != null && needRefresh) {
    			messageList.resizeWidth(width);   
    			int msgsCount = messageList.children.size() - 1;
    			while(msgsCount >= 0) {
    				try {
    					final BubbleMessage current = (BubbleMessage) messageList.getChild(msgsCount);
    					BubbleMessage bubbleMessage = current;
    					BubbleMessage bubbleMessage2 = current;
    					final TextMessage textMsg = (TextMessage)current.message;
    					bubbleMessage2.updateMaxWidth();
    					// The line list is emptied and refilled while its monitor is held, so no
    					// other code holding that monitor sees it half-built.
    					synchronized(bubbleMessage.lines) {
    					    bubbleMessage.lines.setSize(0);
    		                bubbleMessage.splitToLines(textMsg.getText());
    					}
    			        Dimension size = bubbleMessage.getPreferredSize();
    	    			bubbleMessage.preferredWidth = size.getWidth();
    	    			bubbleMessage.preferredHeight = size.getHeight();
    				} catch(ClassCastException e) {
    				}
        			msgsCount--;
        		}           
    		}
    	}
    	// The height and orientation are stored after the comparisons above have used the old
    	// values.
    	screenHeight = height;
    	orientation = isPortraitOrientation() ? 2 : 1;
    	ScreenCanvas.layoutDisabled = false;
    	ScreenCanvas.layingOut = false;
    	super.sizeChanged(width, height);
    }

	/**
	 * Closes the old input's text box before creating the replacement, so the previous native
	 * editor does not stay open.
	 */
	private ConversationMenu createInputScreen(
		ConversationMenu inputScreen, int mode, boolean isTransparent) {
		if(inputScreen != null) {
			((TextEditField)inputScreen).closeTextBox();
		}
		inputScreen = new ConversationMenu(this, mode, isTransparent);
		return inputScreen;
	}
	
	/**
	 * Entering this callback in portrait brings back the tap-to-reply button.
	 */
	public final void hideNotify() {
		if(isPortraitOrientation()) {
			refreshTapToReply();
		}
	}

	public final void showNotify() {
		if(isPortraitOrientation()) {
			if (inputItem != null) {
				// In portrait, a non-empty reply text is moved into inputText and the field is
				// emptied.
				if(!((FieldBase)inputItem).text.equals("") && ((FieldBase)inputItem).text.length() > 0) {
					inputText = ((FieldBase)inputItem).text;
					((FieldBase)inputItem).text = "";
				}
			}
		}
	}

	/**
	 * Title refresh is always deferred as a RedrawTask in the serial queue.
	 */
	public final void updateTitle() {
		Viber.runSerially(new RedrawTask(this), "ConversationScreen", "Unhandled Excpetion occured during updating title.",this);
	}
	
	public final void hideNotify(final int direction) {
		Viber.runSerially(new DelayedShowTask(this),
            "ConversationScreen hideNotify",
            "Unhandled Excpetion occured during showing Form in callSerially thread.",this);
	}

	/**
	 * Hides the native editor of the reply field; inputItem must already exist or this throws.
	 */
	public final void showNotify(final int direction) {
		((NativeTextField) inputItem).editor.setVisible(false);
	}

	/**
	 * The static accessors from here on let the helper tasks and listeners in this package read
	 * and change private state. After close most of them return null.
	 */
	static TextEditField getInputItem(ConversationScreen screen) {
		return screen.inputItem;
	}

	static ConversationMenu getInputScreen(ConversationScreen screen) {
		return screen.inputScreen;
	}

	static int getScrollOffset(ConversationScreen screen) {
		return screen.scrollOffset;
	}

	static PresenterApi getController(ConversationScreen screen) {
		return screen.controller;
	}

	/**
	 * Returns the value it stores, so callers can assign and use it in one expression.
	 */
	static int setScrollOffset(ConversationScreen screen, int offset) {
		screen.scrollOffset = offset;
		return offset;
	}

	static void log(ConversationScreen screen, String message) {
		logInfo(message);
	}

	/** Keeps the focus on the second list element while earlier messages load. */
	static void requestEarlierMessages(ConversationScreen screen) {
		screen.pendingRefresh = true;
		screen.focusedElement = screen.messageList.getChild(1);
		screen.controller.loadEarlierMessages();
	}

	/**
	 * Bubbles whose message type is 1 are made non-stretching and all others stretching. Children
	 * that are not bubbles are skipped. The layout is redone only if at least one type-1 bubble
	 * was found.
	 */
	static void collapseBubbles(ConversationScreen screen) {
		boolean changed = false;
		if (screen.messageList != null) {
			for (int i = screen.messageList.children.size() - 1; i >= 0; i--) {
				try {
					BubbleMessage bubble = (BubbleMessage) screen.messageList.getChild(i);
					if (bubble.getMessageType() == 1) {
						bubble.setStretch(false);
						changed = true;
					} else {
						bubble.setStretch(true);
					}
				} catch (ClassCastException exc) {
				}
			}
			if (changed) {
				screen.layoutItems();
			}
		}
	}

	/**
	 * Builds the typing indicator text; with two typing participants the names
	 * are shortened until the text fits the bottom container.
	 */
	static String getTypingText(ConversationScreen screen, BaseWidget label) {
		Component labelComponent = label;
		if (screen.controller != null && screen.controller.hasTypingInfo() && null != screen.controller.getConversation()) {
			Vector participants = screen.controller.getTypingParticipants();
			String text = "";
			if (participants.size() > 0) {
				int size = participants.size();
				if (size == 1) {
					text = (String) participants.elementAt(0) + " " + screen.localizer.getString("IS_TYPING");
				} else if (size == 2) {
					String first = (String) participants.elementAt(0);
					String second = (String) participants.elementAt(1);
					for (text = first + " and " + second + " " + screen.localizer.getString("ARE_TYPING");
							labelComponent.getNormalStyle().font.stringWidth(text) > screen.bottomContainer.getContentWidth();
							text = first + " and " + second + " " + screen.localizer.getString("ARE_TYPING")) {
						if (first.length() <= 1 && second.length() <= 1) {
							break;
						}
						if (first.length() > 1) {
							first = first.substring(0, first.length() - 1);
						}
						if (second.length() > 1) {
							second = second.substring(0, second.length() - 1);
						}
					}
				} else {
					text = size + " " + screen.localizer.getString("ARE_TYPING");
				}
			}
			return text;
		}
		return " ";
	}

	static ActionWidget getTapToReplyItem(ConversationScreen screen) {
		return screen.tapToReplyItem;
	}

	static Container getBottomContainer(ConversationScreen screen) {
		return screen.bottomContainer;
	}

	static Container getTapToReplyContainer(ConversationScreen screen) {
		return screen.tapToReplyContainer;
	}

	static boolean isPortrait(ConversationScreen screen) {
		return isPortraitOrientation();
	}

	static MessageField getFocusedMessage(ConversationScreen screen) {
		return screen.focusedMessage;
	}

	static ActionWidget getBannerLabel(ConversationScreen screen) {
		return screen.bannerLabel;
	}

	static PlaceholderItem getPendingScroll(ConversationScreen screen) {
		return screen.pendingScroll;
	}

	static TextChangeListener getInputListener(ConversationScreen screen) {
		return screen.inputListener;
	}

	static Command getSendCommand(ConversationScreen screen) {
		return screen.sendCommand;
	}

	static Command getClearInputCommand(ConversationScreen screen) {
		return screen.clearInputCommand;
	}

	static boolean isFullTouch(ConversationScreen screen) {
		return screen.fullTouch;
	}

	static boolean setSuppressFocus(ConversationScreen screen, boolean suppressFocus) {
		screen.suppressFocus = suppressFocus;
		return suppressFocus;
	}

	static void dispatchText(ConversationScreen screen, String text) {
		screen.sendText(text);
	}

	/**
	 * A null or empty name is ignored. Otherwise the presenter renames the group and the title
	 * redraw is queued.
	 */
	static void renameGroup(ConversationScreen screen, String name) {
		Logger.log("INFO", " ------------------------ rename group " + name);
		if (name != null && name.length() != 0) {
			screen.controller.renameGroup(name);
			screen.updateTitle();
		}
	}

	/**
	 * Stores contactName under the entered name when contactName is null or the name is non-empty,
	 * then drops the add-contact command. A conversation that is not group type 1 shows the
	 * entered name as its title; a group reloads its title from the presenter.
	 */
	static void addToContacts(ConversationScreen screen, String name) {
		Logger.log("INFO", "------------------------ addToContact " + name);
		if (screen.contactName == null || name != null && name.length() != 0) {
			ContactManager.getInstance().addToContacts(screen.contactName, name);
			screen.removeCommand(screen.addContactCommand);
			if (screen.controller.getConversation().getGroupType() != 1) {
				screen.setConversationTitle(name);
				return;
			}
			screen.setConversationTitle(screen.controller.getTitle());
		}
	}

	static boolean isSuppressFocus(ConversationScreen screen) {
		return screen.suppressFocus;
	}

	static MessageField setFocusedMessage(ConversationScreen screen, MessageField messageField) {
		screen.focusedMessage = messageField;
		return messageField;
	}

	/**
	 * Lets helper tasks apply a command state, for example 0 when a message loses focus, through
	 * the same path saveMessageField uses.
	 */
	static void applyCommandState(ConversationScreen screen, int state) {
		screen.updateCommands(state);
	}

	static Container getRootContainer(ConversationScreen screen) {
		return screen.rootContainer;
	}

	static Command getBackCommand(ConversationScreen screen) {
		return screen.backCommand;
	}
}
