/*
 * Builds and runs a settings form with a photo button and name field at the top, a switch for the
 * contact-joined notification setting, and buttons to clear message history and to restore
 * defaults, with separators between rows. The constructor loads the stored name and photo into the
 * widgets and shows the form; from then on actionPerformed handles the back command and button
 * presses, queuing button work onto the LWUIT event thread with callSerially. Name and photo are
 * only written back by saveScreenData, which runs on back and before the photo menu opens, and
 * which passes changed values on to the API. The nested SettingsDialog asks for confirmation in an
 * alert and does the clearing or resetting on a worker thread. release detaches listeners and
 * nulls fields, so it must be the last call made on a form.
 */
package com.jalreren.s40.ui;

import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ContextMenu;
import com.jalreren.s40.ui.components.Separator;
import com.jalreren.s40.ui.components.SwitchListener;
import com.jalreren.s40.ui.components.Switcher;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.util.FacebookManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.io.IOException;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SettingsScreen extends Form implements ActionListener,
		SwitchListener, FocusListener {
	/**
	 * Values for state, which pick where the back command goes: FROM_VIEW_PARTICIPANTS_SCREEN
	 * opens a ContactScreen for the stored conversation, and any other value opens MoreScreen.
	 */
	public static final int FROM_MORE_SCREEN = 0;
	public static final int FROM_VIEW_PARTICIPANTS_SCREEN = 1;

	private Container mainCnt = null;
	private Label joinedNotificationLabel = null;
	private Switcher switcher = null;
	private Container joinedNotificationContainer = null;
	private Button clearHistoryBtn = null;
	private Button restoreBtn = null;
	private Command backCmd = null;
	private Container userContainer = null;
	private Container nameContainer = null;
	private Label enterNameLabel = null;
	private Button photoBtn = null;
	private Button fbDetailsButton = null;
	private ViberTextEdit nameTextField = null;
	private Button emailMsgsHistoryBtn = null;
	private Button connectToFBBtn = null;
	private Button useFBWithViberBtn = null;
	private Button changeTwitterAccountBtn = null;
	private Button connectedAsBtn = null;

	private Image defaultPhotoImg = null;
	private Image btnImg = null;
	private Image btnFocus = null;
	/**
	 * Path of the photo the form shows and saves; null means the default image. It is set from the
	 * constructor argument or the stored setting, and cleared when its image fails to load, on
	 * Remove, on restore and by release.
	 */
	String customizedImagePath = null;


	/**
	 * Set on non-touch devices by the first command or button event and cleared in
	 * onShowCompleted. While it is set, actionPerformed ignores every event, so one key press
	 * cannot start two actions before the next form is shown.
	 */
	private boolean isConsumed = false;
	private int state = FROM_MORE_SCREEN;
	private Conversation conversation = null;

	private L10nResources resBundle = ViberApplicationManager.getInstance()
			.getResourceBundle();

	/**
	 * Dialog types passed to SettingsDialog from actionPerformed.
	 */
	private static final int CLEAR = 0;
	private static final int RESTORE = 1;

	private static final int SETTINGS_FIELD_PADDING_VERTICAL = 10;
	private static final int SETTINGS_FIELD_PADDING_HORIZONTAL = 5;
	private static final int SETTINGS_SWITCHER_MARGIN_LEFT = 10;
	private static final int SETTINGS_BUTTON_MARGIN_TOP = 10;

	private static final int BACKGROUND_COLOR = 0xF4F4F4;

	private static final int MAX_NAME_LENGTH = 28;
	private static final int SETTINGS_SEPARATOR_MARGIN_TOP = 5;

	private static final int COLOR_PURPLE = 0x9932CC;
	private static final int ROUND_TICKNESS = 10;
	private static final int LINE_TICKNESS = 2;

	/**
	 * Height limit for the photo icon; a taller image is scaled to this value on both sides.
	 */
	private final int PHOTO_BTN_SIZES = 68;

	public SettingsScreen() {
		this(null, FROM_MORE_SCREEN, null);
	}
	
	public SettingsScreen(int state, Conversation conv) {
		this(null, state, conv);
	}
	
	/**
	 * The other constructors pass null for userPhotoPath, so the stored photo is used. init must
	 * run before initCommands and show, because show displays the widgets that init builds.
	 */
	public SettingsScreen(String userPhotoPath, int state, Conversation conv) {
		Logger.print("== SettingsScreen entered");
		this.customizedImagePath = userPhotoPath;
		this.state = state;
		this.conversation = conv;
		init();
		initCommands();
		this.show();
	}

	private void init() {
		setNativeTitle(resBundle.getString("VIBER_SETTINGS"));
		getStyle().setBgColor(BACKGROUND_COLOR);

		try {
			// If a load throws, the images not yet assigned stay null; updatePhotoBtn then has no
			// default to fall back to and only logs.
			defaultPhotoImg = Image.createImage("/img/user_photo_button.png");
			btnImg = ViberApplicationManager.getInstance().getResourceManager().BUTTON_NORMAL.getBmp();
			btnFocus = Image.createImage("/img/button_selected.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		enterNameLabel = new Label(resBundle.getString("ENTER_NAME"));
		enterNameLabel.getStyle().setBgTransparency(0);
		String name = ViberSettings.getInstance().getUserName();
		nameTextField = new ViberTextEdit();
		nameTextField.setMaxSize(MAX_NAME_LENGTH);
		if (name != null)
			nameTextField.setText(name);

		nameContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		nameContainer.addComponent(enterNameLabel);
		nameContainer.addComponent(nameTextField);

		// Needs defaultPhotoImg, loaded above, as its fallback icon.
		initPhotoButton();
		userContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		// initPhotoButton always assigns photoBtn, so this check passes here.
		if (photoBtn != null)
			userContainer.addComponent(photoBtn);
		userContainer.addComponent(nameContainer);

		joinedNotificationLabel = new Label(resBundle
				.getString("JOINT_NOTIFICATIONS"));
		joinedNotificationLabel.getStyle().setBgTransparency(0);

		// Starts in the stored contact-joined state, and each toggle calls onSwitch, which writes
		// the setting at once instead of waiting for saveScreenData. Example margin: a 240-pixel
		// display, a 150-pixel label, a 40-pixel icon and the constant 10 give 240-150-40-10 = 40.
		switcher = new Switcher(ViberSettings.getInstance()
				.getReceiveContactJoined(), this);
		// push the switcher to the right edge of the screen
		switcher.getStyle()
				.setMargin(
						Component.LEFT,
						Display.getInstance().getDisplayWidth()
								- joinedNotificationLabel.getPreferredW()
								- switcher.getIcon().getWidth()
								- SETTINGS_SWITCHER_MARGIN_LEFT);

		joinedNotificationContainer = new Container(new BoxLayout(
				BoxLayout.X_AXIS));
		joinedNotificationContainer.addComponent(joinedNotificationLabel);
		joinedNotificationContainer.addComponent(switcher);
		// Top and bottom padding of 10 and none at the sides, in LWUIT's top, bottom, left, right
		// order.
		joinedNotificationContainer.getStyle().setPadding(10, 10, 0, 0);

		// One Style serves the pressed, selected and unselected states, so the look changes on
		// focus only through focusGained and focusLost.
		clearHistoryBtn = new Button();
		Style clearHistBtnSstyle = new Style();
		clearHistBtnSstyle.setBorder(Border.createEmpty());
		clearHistBtnSstyle.setBgImage(btnImg);
		clearHistBtnSstyle.setFont(Font.createSystemFont(0, 0, 0));
		clearHistBtnSstyle.setAlignment(Component.CENTER);
		// Padding order is top, bottom, left, right: 10 above and below the text and 5 at each
		// side.
		clearHistBtnSstyle.setPadding(SETTINGS_FIELD_PADDING_VERTICAL,
				SETTINGS_FIELD_PADDING_VERTICAL,
				SETTINGS_FIELD_PADDING_HORIZONTAL,
				SETTINGS_FIELD_PADDING_HORIZONTAL);
		clearHistBtnSstyle.setMargin(0, SETTINGS_BUTTON_MARGIN_TOP);
		clearHistoryBtn.setPressedStyle(clearHistBtnSstyle);
		clearHistoryBtn.setSelectedStyle(clearHistBtnSstyle);
		clearHistoryBtn.setUnselectedStyle(clearHistBtnSstyle);
		clearHistoryBtn.addActionListener(this);
		clearHistoryBtn.setText(resBundle.getString("CLEAR_MSGS_HISTORY"));

		restoreBtn = new Button();
		Style restoreBtnStyle = new Style();
		restoreBtnStyle.setBorder(Border.createEmpty());
		restoreBtnStyle.setBgImage(btnImg);
		restoreBtnStyle.setFont(Font.createSystemFont(0, 0, 0));
		restoreBtnStyle.setAlignment(Component.CENTER);
		restoreBtnStyle.setPadding(SETTINGS_FIELD_PADDING_VERTICAL,
				SETTINGS_FIELD_PADDING_VERTICAL,
				SETTINGS_FIELD_PADDING_HORIZONTAL,
				SETTINGS_FIELD_PADDING_HORIZONTAL);
		restoreBtnStyle.setMargin(0, SETTINGS_BUTTON_MARGIN_TOP);
		restoreBtn.setPressedStyle(restoreBtnStyle);
		restoreBtn.setSelectedStyle(restoreBtnStyle);
		restoreBtn.setUnselectedStyle(restoreBtnStyle);
		restoreBtn.addActionListener(this);
		restoreBtn.setText(resBundle.getString("RESTORE"));

		// Rows run top to bottom: user row, switch row, clear button, restore button, with a
		// separator after each of the first three.
		mainCnt = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainCnt.addComponent(userContainer);
		addSeparator();

		mainCnt.addComponent(joinedNotificationContainer);
		addSeparator();

		mainCnt.addComponent(clearHistoryBtn);
		addSeparator();

		mainCnt.addComponent(restoreBtn);
		// Registered on the form so that focus changes of its components reach focusGained and
		// focusLost.
		this.addFocusListener(this);

		addComponent(mainCnt);

		// Puts the caret after the prefilled name, so typing appends to it.
		nameTextField.setCaretPosition(nameTextField.getContent().length());
	}

	private void initPhotoButton() {
		photoBtn = new Button();

		Image image = null;
		// Precedence is the constructor path first, then the stored photo setting.
		if (customizedImagePath == null) {
			customizedImagePath = ViberSettings.getInstance().getUserPhoto();
		}

		if (customizedImagePath != null) {
			image = MediaContentHelper.getImageFromFile(this.customizedImagePath);
		}
		updatePhotoBtn(image);
	
		Style photoBtnStyle = new Style();
		photoBtnStyle.setBorder(Border.createEmpty());
		photoBtnStyle.setBgTransparency(0);
		photoBtn.setPressedStyle(photoBtnStyle);
		photoBtn.setSelectedStyle(photoBtnStyle);
		photoBtn.setUnselectedStyle(photoBtnStyle);
		photoBtn.addActionListener(this);
	}
	
	/**
	 * A null image, from a failed load or from Remove, clears customizedImagePath and shows the
	 * default. Only the height is checked, so a 200x68 image stays as it is, while a 100x100 image
	 * becomes 68x68; any taller image is forced square.
	 */
	private void updatePhotoBtn(Image image) {
		if (image == null) {
			customizedImagePath = null;
			image = defaultPhotoImg;
		}
		if (image != null) {
			if (image.getHeight() > PHOTO_BTN_SIZES)
				image = image.scaled(PHOTO_BTN_SIZES, PHOTO_BTN_SIZES);
			photoBtn.setIcon(image);
		} else {
			Logger.print("photo button image is null");
		}
	}

	/**
	 * Appends to mainCnt, so it must run after mainCnt exists and in the order the rows are added.
	 */
	private void addSeparator() {
		Separator separator = new Separator();
		separator.getStyle().setMargin(0, SETTINGS_SEPARATOR_MARGIN_TOP);

		mainCnt.addComponent(separator);
	}

	private void initCommands() {
		backCmd = new Command(resBundle.getString("BACK"), 2, 1);
		addCommand(backCmd);

		// Commands reach actionPerformed with a non-null getCommand, which is how it tells them
		// apart from button presses.
		addCommandListener(this);
	}

	/**
	 * Runs each time the form finishes showing, including after updateScreenToDefault calls
	 * show(). It gives the name field focus and re-enables event handling.
	 */
	protected void onShowCompleted() {
		super.onShowCompleted();
		if (nameTextField != null) {
			nameTextField.requestFocus();
		}
		isConsumed = false;
	}

	public void actionPerformed(ActionEvent event) {
		if (isConsumed) {
			return;
		}
		final Command cmd = event.getCommand();
		if (cmd != null) {
			if (!Viber.isTouchScreenDevice()) {
				isConsumed = true;
			}
			if (cmd == backCmd) {
				// Must run before release, which nulls nameTextField. The next screen is created
				// before this one is released.
				saveScreenData();
				if (state == FROM_VIEW_PARTICIPANTS_SCREEN) {
					new ContactScreen(6, conversation);
				} else {
					new MoreScreen();
				}
				release();
			}
		} else {
			final Component btn = event.getComponent();
			if (btn != null) {
				if (!Viber.isTouchScreenDevice()) {
					isConsumed = true;
				}
				// Defers the button work until the current event has been dispatched on the LWUIT
				// event thread.
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						if (btn.equals(photoBtn)) {
							// Stores the typed name and current photo before the photo flow leaves
							// this form.
							saveScreenData();

							ViberApplicationManager.getInstance()
									.getPhotoManager().setPhotoManagerModeAndConversation(
											2, conversation);

							final String takePhoto = resBundle
									.getString("TAKE_PHOTO");

							final String chooseFromGallery = resBundle
									.getString("CHOOSE_FROM_GALLERY");

							final String remove = resBundle
									.getString("REMOVE");
							String[] items = new String[] { chooseFromGallery,
									takePhoto };
							final ContextMenu cMenu = new ContextMenu(
									resBundle
											.getString("CHOOSE_PICTURE"),
									items);

							// Remove is offered only while a custom photo path is set.
							if (customizedImagePath != null)
								cMenu.addItem(remove);
							cMenu
									.setContextMenuListener(new ContextMenu.ContextMenuListener() {
										public void actionOnItemPerformed(
												String item) {
											// The menu is closed before the choice is acted on; an
											// item that matches none of the three does nothing.
											cMenu.dispose();
											if (item.equals(takePhoto)) {
												ViberApplicationManager.getInstance().getPhotoManager().takePhoto();
											} else if (item.equals(chooseFromGallery)) {
												ViberApplicationManager.getInstance().getPhotoManager().browseGallery();
											} else if (item.equals(remove)) {
												// Only changes the form; the cleared photo is saved
												// by the next saveScreenData call.
												updatePhotoBtn(null);
											}
										}
									});
							cMenu.show();
						} else if (btn.equals(fbDetailsButton)) {
							getFacebookDetails();
						} else {
							if (btn.equals(connectToFBBtn)
									|| btn.equals(useFBWithViberBtn)) {
								changeFacebookAccount();
							} else if (btn.equals(changeTwitterAccountBtn)
									|| btn.equals(connectedAsBtn)) {
								changeTwitterAccount();
							} else if (btn.equals(clearHistoryBtn)) {
								new SettingsDialog(CLEAR);
							} else if (btn.equals(restoreBtn)) {
								new SettingsDialog(RESTORE);
							} else if (btn.equals(emailMsgsHistoryBtn)) {
								// no action for this button
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Each value is passed on through the API only when the settings store's update call returns
	 * true; a null customizedImagePath is handed over as it is.
	 */
	private void saveScreenData() {
		String name = nameTextField.getText();
		if (ViberSettings.getInstance().updateUserName(name)) {
			ViberAPIFactory.getViberAPI().sendUpdateUserName(name);
		}

		if (ViberSettings.getInstance().updateUserPhoto(customizedImagePath)) {
			ViberAPIFactory.getViberAPI()
					.sendUpdateUserPhoto(customizedImagePath);
		}
	}
	
	// FB Functionality
	private void getFacebookDetails() {
	}

	private void changeFacebookAccount() {
		FacebookManager.getInstance().authenticate();
	}

	private void changeTwitterAccount() {
	}

	/**
	 * Called by the Switcher on each toggle. The parameter hides the state field, which this
	 * method does not touch.
	 */
	public void onSwitch(boolean state) {
		ViberSettings.getInstance().setReceiveContactJoined(state);
	}

	/**
	 * Confirmation alert built from platform lcdui commands; the constructor shows it at once and
	 * commandAction handles the choice. Only the command field that matches the type is set, so
	 * the other stays null and never matches in commandAction.
	 */
	class SettingsDialog implements CommandListener {

		private javax.microedition.lcdui.Command clearHistoryCmd = null;
		private javax.microedition.lcdui.Command restoreCmd = null;
		private javax.microedition.lcdui.Command cancelCmd = null;
		private Alert alert = null;

		public SettingsDialog(int type) {

			alert = null;

			if (type == CLEAR) {
				alert = new Alert(resBundle
						.getString("DELETE_HISTORY"));
				alert.setString(resBundle.getString("DELETE_ALL_MSGS_HISTORY"));
				clearHistoryCmd = new javax.microedition.lcdui.Command(
						resBundle.getString("CLEAR_MESSAGES"),
						javax.microedition.lcdui.Command.SCREEN, 1);
				alert.addCommand(clearHistoryCmd);
			} else if (type == RESTORE) {
				alert = new Alert(null);
				alert.setString(resBundle.getString("RESTORE_DEFAULT"));
				restoreCmd = new javax.microedition.lcdui.Command(resBundle
						.getString("CONTINUE_BUTTON"),
						javax.microedition.lcdui.Command.SCREEN, 1);
				alert.addCommand(restoreCmd);
			}

			// Cancel is added to both kinds of alert. It matches neither branch in commandAction,
			// so choosing it only closes the alert.
			cancelCmd = new javax.microedition.lcdui.Command(resBundle
					.getString("CANCEL"),
					javax.microedition.lcdui.Command.CANCEL, 1);
			alert.addCommand(cancelCmd);

			alert.setCommandListener(this);

			alert.show();
		}

		public void commandAction(javax.microedition.lcdui.Command command,
				Displayable displayable) {
			// The alert is released first for every command, Cancel included.
			alert.release();
			if (command.equals(clearHistoryCmd)) {
				// Deletion runs on a new thread so the event thread is not held while history is
				// removed; the form is not refreshed afterwards.
				new Thread(new Runnable() {
					public void run() {
						ViberDataManager.getInstance().deleteAllHistory();
					}
				}).start();
			} else if (command.equals(restoreCmd)) {
				// The reset runs on a worker thread, and the inner callSerially posts the widget
				// updates back to the event thread.
				new Thread(new Runnable() {
					public void run() {
						ViberSettings.getInstance()
								.restoreDefaultCustomSettings();
						// Runs on the EDT after the settings are reset, unless the form was
						// released meanwhile; it clears the name, switch and photo, then calls
						// show() again so the form redraws with the defaults.
						Display.getInstance().callSerially(new Runnable() {
							public void run() {
								if (nameTextField != null) {
									updateScreenToDefault();
								}
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Only updates widgets, because the worker has already reset the stored settings. Clearing
	 * customizedImagePath means a later saveScreenData passes null for the photo.
	 */
	private void updateScreenToDefault() {
		nameTextField.setText("");
		switcher.setDefaultImage();
		photoBtn.setIcon(defaultPhotoImg);
		customizedImagePath = null;
		show();
	}

	/**
	 * Detaches the form from its command, button and focus events, empties it and nulls its
	 * fields. Any later method that reads those fields would fail, so release runs last, after
	 * saveScreenData. The restore task uses a null nameTextField to tell that the form was
	 * released.
	 */
	public void release() {
		removeCommandListener(this);
		photoBtn.removeActionListener(this);
		clearHistoryBtn.removeActionListener(this);
		restoreBtn.removeActionListener(this);
		this.removeFocusListener(this);
		removeAll();
		joinedNotificationLabel = null;
		switcher = null;
		clearHistoryBtn = null;
		restoreBtn = null;
		enterNameLabel = null;
		photoBtn = null;
		fbDetailsButton = null;
		nameTextField = null;
		emailMsgsHistoryBtn = null;
		connectToFBBtn = null;
		useFBWithViberBtn = null;
		changeTwitterAccountBtn = null;
		connectedAsBtn = null;

		defaultPhotoImg = null;
		btnImg = null;
		btnFocus = null;
		customizedImagePath = null;
	}

	/**
	 * Focus feedback: a purple round border for the photo button, a purple line border for the
	 * switch, and the focused background image for the two buttons; other components are left
	 * unchanged.
	 */
	public void focusGained(Component cmp) {
		if (cmp == photoBtn) {
			cmp.getStyle().setBorder(Border.createRoundBorder(ROUND_TICKNESS, ROUND_TICKNESS, COLOR_PURPLE));
		} else if (cmp == switcher) {
			cmp.getStyle().setBorder(Border.createLineBorder(LINE_TICKNESS, COLOR_PURPLE));
		} else if (cmp == clearHistoryBtn || cmp == restoreBtn) {
			cmp.getStyle().setBgImage(btnFocus);
		}
	}

	/**
	 * Undoes focusGained for the same components, going back to an empty border or the normal
	 * button image.
	 */
	public void focusLost(Component cmp) {
		if (cmp == photoBtn) {
			cmp.getStyle().setBorder(Border.createEmpty());
		} else if (cmp == switcher) {
			cmp.getStyle().setBorder(Border.createEmpty());
		} else if (cmp == clearHistoryBtn || cmp == restoreBtn) {
			cmp.getStyle().setBgImage(btnImg);
		}
	}
}
