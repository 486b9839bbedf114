/*
 * Builds the user options screen: a name field, a photo button and action buttons, laid out one of
 * two ways depending on whether the device is full touch. Button presses reach onAction, which
 * saves and leaves on Back or queues a CommandDispatchTask through Viber.runSerially for widget
 * events. The actionInProgress flag blocks further actions until notifyActionListeners clears it.
 * New photo paths arrive in onMessage, which loads the image on a PhotoLoaderThread and waits up
 * to one second on loadLock. close() clears almost every field and then sets destroyed under
 * stateLock, so queued callbacks check canDismiss first. Package-level static methods give the
 * helper task and listener classes access to private state and run the photo menu, deactivation
 * and reset steps.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.api.StorageException;
import com.jalreren.s40.bubble.ClickablePanel;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.SeparatorLine;
import com.jalreren.s40.bubble.SwitchListener;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.bubble.ToggleIcon;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.PhotoManager;
import com.jalreren.s40.util.Settings;
import com.jalreren.s40.util.StringCallback;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The screen registers itself as the listener on its own widgets and with the photo manager. One
 * object therefore receives button actions, focus changes, the switch state and new photo paths.
 */
public final class OptionsScreen extends ScreenCanvas implements
		ActionListener, InputListener, SwitchListener, ScreenLifecycle,
		StringCallback {

	/**
	 * Only the non-touch layout builds this container; in the full-touch layout it stays null.
	 */
	private Container contentLayout = null;

	private ToggleIcon mediaHandler = null;

	private ActionWidget clearHistoryButton = null;

	private ActionWidget spareButton = null;

	private ActionWidget restoreButton = null;

	private ActionWidget deactivateButton = null;

	private Command backCommand = null;

	private Container photoContainer = null;

	private Container nameContainer = null;
	private Container mainContainer = null;

	private BaseWidget photoLabel = null;

	private BaseWidget nameLabel = null;

	private ActionWidget photoButton = null;

	private ActionWidget secondaryButton = null;

	private TextEditField nameField = null;

	private ActionWidget unusedButtonA = null;

	private ActionWidget unusedButtonB = null;

	private ActionWidget unusedButtonC = null;

	private ActionWidget unusedButtonD = null;

	private ActionWidget unusedButtonE = null;

	/**
	 * These fields are shared with the PhotoLoaderThread created in loadPhotoFromPath. loadedImage
	 * is read and reset under loadLock, and loading is true only while that method waits.
	 */
	protected Thread imageLoader = null;
	protected final Object loadLock = new Object();
	protected boolean loading;
	protected Image loadedImage = null;
	/**
	 * Other classes read this only through getMaxSize; nothing in this class changes it.
	 */
	private int maxSize = 50;
	private Image defaultPhoto = null;
	private Image photoImage = null;

	private Image selectedImage = null;

	/**
	 * Holds the path of the current user photo; null means the default picture. saveCustomPath
	 * stores it, and showPhotoMenu offers the Remove item only when it is non-null.
	 */
	private String customPhotoPath = null;

	/**
	 * onAction sets this flag unless Viber.isBusy() is true, and ignores every event while it is
	 * set. notifyActionListeners clears it again.
	 */
	private boolean actionInProgress = false;

	/**
	 * A value of 1 makes Back open a ContactScreen for sourceScreen; any other value opens
	 * MoreScreen.
	 */
	private int entryMode = 0;

	private Conversation sourceScreen = null;

	/**
	 * This is evaluated during field initialisation, before the constructor body, which uses it to
	 * choose between the two layouts.
	 */
	private boolean fullTouch = Viber.isFullTouchDevice();

	/**
	 * sendDeactivateAccount fills these only on an IOException. A non-null errorMessage makes
	 * showDeactivatedMessage show an error dialog instead of resetting the session.
	 */
	private String errorMessage = null;
	private String errorTitle = null;

	/**
	 * Initialised with the fields, so the constructor can already localize strings; close() sets
	 * it to null.
	 */
	private Localizer resources = AppContext.getInstance().getLocalizer();

	/**
	 * initPhotoButton overwrites this with the larger side of defaultPhoto; it stays 50 when that
	 * image is null.
	 */
	private int photoSize = 50;
	/**
	 * Guards destroyed. Background threads and runSerially callbacks read that flag, so it is set
	 * under this lock.
	 */
	private Object stateLock = new Object();

	private boolean destroyed = false;

	/**
	 * Returns true once close() has run. Callbacks test it before touching fields that close()
	 * has set to null.
	 */
	public final boolean canDismiss() {
		synchronized (stateLock) {
			return destroyed;
		}
	}

	/**
	 * Uses entry mode 0 and no conversation, so Back always leads to MoreScreen.
	 */
	public OptionsScreen() {
		this(0, null);
	}

	public OptionsScreen(int entryMode, Conversation sourceScreen) {
		Logger.log("INFO", "== OptionsScreen entered");

		String title;
		Style buttonStyle;
		customPhotoPath = null;
		this.entryMode = entryMode;
		this.sourceScreen = sourceScreen;
		title = resources.localize("VIBER_OPTIONS");
		this.setTitle(title);
		if (fullTouch) {
			mainContainer = new ClickablePanel(2, new RefreshCallback(this));
			nameContainer = new ClickablePanel(0, new ResetCallback(this));

			try {
				defaultPhoto = Image.createImage("/img/full_touch/user_photo_button_fulltouch.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			photoLabel = new BaseWidget(resources.localize("YOUR_PICTURE"));
			photoLabel.getStyle().caretColor = 0;
			photoLabel.getStyle().align = 1;
			photoButton = new ActionWidget();
			// initPhotoButton assigns a new ActionWidget to photoButton. The styling on the
			// following lines therefore applies to that instance, not to the one created on the
			// line above.
			initPhotoButton();
			Style photoStyle = new Style();
			photoStyle.setBorder(BitmapFactory.createDefaultBorder());
			photoStyle.caretColor = 0;
			photoButton.setStyleBorder(photoStyle);
			photoButton.setStyleMargins(photoStyle);
			photoButton.setStyle(photoStyle);
			photoButton.addListener(this);
			photoButton.setEnabled(true);

			mainContainer.insertChild(3, photoLabel);

			if (photoButton != null) {
				mainContainer.insertChild(4, photoButton);
			}
			mainContainer.getStyle().setInsets(5, 0, 5, 5);
			mainContainer.getStyle().setPadding(5, 5, 5, 5);
			ScreenManager.getInstance();
			// The width is the screen width minus 10; sizeChanged reapplies the same rule when the
			// screen size changes.
			mainContainer.preferredWidth = ScreenManager.getScreenWidth() - 10;
			// The height is one and a half times the default photo height, with the multiplication
			// done first, so a 45 px image gives 135 / 2 = 67.
			mainContainer.preferredHeight = defaultPhoto.getHeight() * 3 / 2;
			mainContainer.stretch = false;
			
			nameLabel = new BaseWidget(resources.localize("ENTER_NAME"));
			nameLabel.getStyle().caretColor = 0;
			String userName = ViberSettings.getInstance().getUserName();
			nameField = new TextEditField();
			// Both layouts cap the name field with the same value of 28.
			nameField.setMaxSize(28);

			// A null stored name leaves the field empty.
			if (userName != null) {
				nameField.setText(userName);
			}

			ScreenManager.getInstance();
			nameField.setWidthOverride(ScreenManager.getScreenWidth() - 10 - 10);
			nameContainer.addChild(nameLabel);
			nameContainer.addChild(nameField);
			nameContainer.getStyle().setInsets(5, 0, 5, 5);
			nameContainer.getStyle().setPadding(5, 5, 5, 5);

			
			// Each of the three buttons gets the same setup: its own style, the full screen width
			// (which sizeChanged updates later) and this screen as its listener.
			clearHistoryButton = new ActionWidget(resources.localize("CLEAR_MSGS_HISTORY"));
			buttonStyle = clearHistoryButton.getStyle();
			buttonStyle.align = 5;
			buttonStyle.setInsets(5, 0, 5, 5);
			ScreenManager.getInstance();
			clearHistoryButton.setWidth(ScreenManager.getScreenWidth());
			clearHistoryButton.setStyleMargins(buttonStyle);
			clearHistoryButton.setStyleBorder(buttonStyle);
			clearHistoryButton.setStyle(buttonStyle);
			clearHistoryButton.addListener(this);

			restoreButton = new ActionWidget(resources.localize("RESTORE"));
			buttonStyle = restoreButton.getStyle();
			buttonStyle.align = 5;
			buttonStyle.setInsets(5, 0, 5, 5);
			ScreenManager.getInstance();
			restoreButton.setWidth(ScreenManager.getScreenWidth());
			restoreButton.setStyleMargins(buttonStyle);
			restoreButton.setStyleBorder(buttonStyle);
			restoreButton.setStyle(buttonStyle);
			restoreButton.addListener(this);
			deactivateButton = new ActionWidget(resources.localize("DEACTIVATE_VIBER"));
			buttonStyle = deactivateButton.getStyle();
			buttonStyle.align = 5;
			buttonStyle.setInsets(5, 0, 5, 5);
			ScreenManager.getInstance();
			deactivateButton.setWidth(ScreenManager.getScreenWidth());
			deactivateButton.setStyleMargins(buttonStyle);
			deactivateButton.setStyleBorder(buttonStyle);
			deactivateButton.setStyle(buttonStyle);
			deactivateButton.addListener(this);

			this.addGestureListener(this.mainContainer);
			this.addGestureListener(this.nameContainer);
			this.addGestureListener(this.clearHistoryButton);
			this.addGestureListener(this.restoreButton);
		} else {
			this.getStyle().backgroundColor = 16053492;
			try {
				this.defaultPhoto = Image
						.createImage("/img/user_photo_button.png");
				// photoImage is the normal background of the two buttons, and selectedImage is
				// their focused background. onItemFocused and onItemUnfocused swap between them.
				photoImage = AppContext.getInstance().getIconSet().defaultPhoto
						.loadImage();
				this.selectedImage = Image
						.createImage("/img/button_selected.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.nameLabel = new BaseWidget(resources.localize("ENTER_NAME"));
			this.nameLabel.getStyle().caretColor = 0;
			String name = ViberSettings.getInstance().getUserName();
			this.nameField = new TextEditField();
			this.nameField.setMaxSize(28);
			if (name != null) {
				nameField.setText(name);
			}
			this.nameContainer = new Container(0);
			this.nameContainer.addChild(nameLabel);
			this.nameContainer.addChild(nameField);
			// This runs after defaultPhoto is loaded, so photoSize and the fallback picture use
			// the real image.
			initPhotoButton();
			// Holds the photo button, when one exists, followed by the name label and field.
			this.photoContainer = new Container(1);
			if (photoButton != null) {
				this.photoContainer.addChild(photoButton);
			}
			this.photoContainer.addChild(nameContainer);
			this.clearHistoryButton = new ActionWidget();
			// Each button gets its own Style object because onItemFocused changes backgroundImage
			// per item. A shared style would change both buttons at once.
			buttonStyle = new Style();
			buttonStyle.setBorder(BitmapFactory.createDefaultBorder());
			buttonStyle.backgroundImage = this.photoImage;
			buttonStyle.font = Font.getFont(0, 0, 0);
			buttonStyle.align = 5;
			buttonStyle.setPadding(10, 10, 5, 5);
			buttonStyle.setInset(1, 10);
			this.clearHistoryButton.setStyleBorder(buttonStyle);
			this.clearHistoryButton.setStyleMargins(buttonStyle);
			this.clearHistoryButton.setStyle(buttonStyle);
			this.clearHistoryButton.addListener(this);
			this.clearHistoryButton.setText(resources
					.localize("CLEAR_MSGS_HISTORY"));
			this.restoreButton = new ActionWidget();
			buttonStyle = new Style();
			buttonStyle.setBorder(BitmapFactory.createDefaultBorder());
			buttonStyle.backgroundImage = this.photoImage;
			buttonStyle.font = Font.getFont(0, 0, 0);
			buttonStyle.align = 5;
			buttonStyle.setPadding(10, 10, 5, 5);
			buttonStyle.setInset(1, 10);
			this.restoreButton.setStyleBorder(buttonStyle);
			this.restoreButton.setStyleMargins(buttonStyle);
			this.restoreButton.setStyle(buttonStyle);
			this.restoreButton.addListener(this);
			this.restoreButton.setText(resources.localize("RESTORE"));

			// This must be assigned before addSpacer runs, because addSpacer appends to
			// contentLayout.
			this.contentLayout = new Container(0);

			this.contentLayout.addChild(photoContainer);
			this.addSpacer();
			this.contentLayout.addChild(clearHistoryButton);
			this.addSpacer();
			this.contentLayout.addChild(restoreButton);

			// A focus listener is registered only in this layout, so the background and border
			// swaps in onItemFocused apply here.
			this.addFocusListener(this);
			this.addGestureListener(this.contentLayout);

			
			// Puts the caret after the stored name.
			nameField.setMaxLength(nameField.getEditorContent().length());
		}
		// onAction recognises this command by identity, comparing it with backCommand.
		backCommand = new Command(resources.localize("BACK"), Command.BACK, 1);
		this.addCommand(backCommand);
		this.setListener(this);
		// Runs on the UI thread through Viber.runSerially, so the category bar is disabled after
		// construction finishes.
		Viber.runSerially(new ScreenRefreshTask(this),
				"OptionsScreen() constructor",
				"Unhandled Excpetion occured during run show() in callSerially thread.",
				this);
		
	}

	/**
	 * Must run after defaultPhoto is set. It computes photoSize, creates a new photo button, fills
	 * customPhotoPath from settings when it is still null, and shows either the cropped image from
	 * ViberSettings or the default.
	 */
	private final void initPhotoButton() {

		if (defaultPhoto != null) {
			photoSize = Math.max(defaultPhoto.getHeight(),
					defaultPhoto.getWidth());
		}

		// The button has to exist before setPhoto runs, because setPhoto writes to
		// photoButton.image.
		photoButton = new ActionWidget();

		// The constructor sets the path to null first, so the first call always reads the stored
		// photo path from settings.
		if (customPhotoPath == null) {
			customPhotoPath = ViberSettings.getInstance().getUserPhoto();
		}

		if (ViberSettings.image != null) {
			System.out.println("Have cropped user image"
					+ ViberSettings.image);
			setPhoto(ViberSettings.image);
		} else {
			setPhoto(defaultPhoto);
		}

		Style style = new Style();

		style.setBorder(BitmapFactory.createDefaultBorder());
		style.caretColor = 0;
		photoButton.setStyleBorder(style);
		photoButton.setStyleMargins(style);
		photoButton.setStyle(style);
		photoButton.addListener(this);

	}

	/**
	 * A null image clears customPhotoPath and falls back to defaultPhoto. The default is assigned
	 * directly. Any other image is cropped to a square and handed to a ScaledImageTask thread, so it
	 * appears asynchronously.
	 */
	private void setPhoto(Image image) {
		if(image == null){
			customPhotoPath = null;
			image = defaultPhoto;
		}
		// This is an identity check: only the defaultPhoto object itself skips cropping and the
		// background thread.
		if(image == defaultPhoto){
			photoButton.image = image;
			return;
		}
		image = GraphicsUtils.cropToSquare(image);
		Thread th;
		(th = new Thread(new ScaledImageTask(this, image))).start();
	}

	/**
	 * Adds a separator with inset (1, 5) to contentLayout, so it works only in the non-touch
	 * layout, where that container exists.
	 */
	private final void addSpacer() {
		SeparatorLine separator;
		(separator = new SeparatorLine()).getStyle().setInset(1, 5);
		this.contentLayout.addChild(separator);
	}

	/**
	 * Skipped after close(), because the fields it uses are then null. It also clears
	 * actionInProgress, which lets the next onAction go through.
	 */
	protected final void notifyActionListeners() {
		if (canDismiss()) {
			return;
		}
		super.notifyActionListeners();
		// showPhotoMenu sets mode 2 before opening the picture menu; while that mode is set, the
		// name field is not repainted.
		if (nameField != null
				&& AppContext.getInstance().getPhotoManager().getPhotoManagerMode() != 2) {

			nameField.repaint();
		}
		actionInProgress = false;
	}

	public final void onAction(ActionEvent event) {

		if (this.actionInProgress) {
			return;
		}

		Command command = event.getCommand();
		if (command != null) {
			// While Viber.isBusy() is true the flag is not set, so later events are not blocked.
			if (!Viber.isBusy()) {
				this.actionInProgress = true;
			}
			// Back is handled on the spot. Any other command does nothing further here, and the
			// flag stays set until notifyActionListeners clears it.
			if (command == this.backCommand) {
				// Name and photo are saved before leaving, because close() below sets the fields
				// to null.
				saveCustomPath();
				if (entryMode == 1) {
					new ContactScreen(6, sourceScreen, null, false);
				} else {
					new MoreScreen();
				}
				// The next screen is created first, and this screen is closed afterwards.
				this.close();
				return;
			}
		} else {
			// Widget events carry a source component instead of a command. They are handled later
			// on the UI thread by a CommandDispatchTask that holds that component.
			Component cmp = event.getSource();
			if (cmp != null) {
				if (!Viber.isBusy()) {
					this.actionInProgress = true;
				}

				Viber.runSerially(new CommandDispatchTask(this, cmp),
						"actionPerformed() constructor",
						"Unhandled Excpetion occured during handle buttonst in callSerially thread.",
						this);
			}
		}
	}

	/**
	 * Reads nameField, so it must run before close() clears it. The server is updated for the name
	 * or the photo only when the matching ViberSettings setter returns true. A null path is stored
	 * as it is.
	 */
	private void saveCustomPath() {
		String name = this.nameField.getText();
		if (ViberSettings.getInstance().setUserName(name)) {
			ViberApiImpl.getInstance().updateUserName(name);
		}


		System.out.println("Saving custom path " + customPhotoPath);

		if (ViberSettings.getInstance().setUserPhoto(customPhotoPath)) {
			System.out.println("Sending to server");
			ViberApiImpl.getInstance().updateUserPhoto(customPhotoPath);
		}
	}

	/**
	 * Stores the switch state as the join-notification setting.
	 */
	public final void onStateChanged(boolean state) {
		ViberSettings.getInstance().setJoinNotification(state);
	}

	/**
	 * Calls super.close() first, then releases the widgets, images and strings. Next it marks the
	 * screen destroyed under stateLock, and last it undoes the addPathListener registration made
	 * in onMessage.
	 */
	public final void close() {
		super.close();
		this.backCommand = null;
		this.defaultPhoto = null;
		this.photoImage = null;
		this.selectedImage = null;
		this.photoContainer = null;
		this.mainContainer = null;
		this.imageLoader = null;
		this.loadedImage = null;
		this.contentLayout = null;
		this.mediaHandler = null;
		this.clearHistoryButton = null;
		this.spareButton = null;
		this.restoreButton = null;
		this.deactivateButton = null;
		this.nameContainer = null;
		this.photoLabel = null;
		this.nameLabel = null;
		this.photoButton = null;
		this.secondaryButton = null;
		this.nameField = null;
		this.unusedButtonA = null;
		this.unusedButtonB = null;
		this.unusedButtonC = null;
		this.unusedButtonD = null;
		this.unusedButtonE = null;
		this.customPhotoPath = null;
		this.sourceScreen = null;
		errorMessage = null;
		errorTitle = null;
		resources = null;
		synchronized (stateLock) {
			this.destroyed = true;
		}
		PhotoManager.getPhotoManager().removePathListener(this);
	}

	/**
	 * The photo button gets a filled border, the media handler a 2-px border, and the two action
	 * buttons switch their background to selectedImage.
	 */
	public final void onItemFocused(Component item) {
		if (item == photoButton) {
			Style style = item.getStyle();
			BitmapFactory border = BitmapFactory.createFilledBorder(10, 10,
					10040012);
			style.setBorder(border);
		} else if (item != null && item == mediaHandler) {
			Style style = item.getStyle();
			BitmapFactory border = BitmapFactory.createBorder(2, 10040012);
			style.setBorder(border);
		} else if (item == clearHistoryButton || item == restoreButton) {
			item.getStyle().backgroundImage = this.selectedImage;
		}
	}

	/**
	 * Reverses onItemFocused: default borders, and photoImage as the button background.
	 */
	public final void onItemUnfocused(Component item) {
		if (item == photoButton) {
			Style style = item.getStyle();
			BitmapFactory border = BitmapFactory.createDefaultBorder();
			style.setBorder(border);
		} else if (item != null && item == mediaHandler) {
			Style style = item.getStyle();
			BitmapFactory border = BitmapFactory.createDefaultBorder();
			style.setBorder(border);
		} else if (item == clearHistoryButton || item == restoreButton) {
			item.getStyle().backgroundImage = this.photoImage;
		}
	}

	/**
	 * Receives a new photo path. It loads the image (waiting at most one second) and applies it
	 * through ImageSetTask.
	 */
	public final void onMessage(String message) {
		System.out.println("Setting customizedImage path " + message);

		// The path is stored before loading. saveCustomPath therefore keeps it even when the image
		// load times out.
		customPhotoPath = message;

		Image image = loadPhotoFromPath(customPhotoPath);

		Viber.runSerially(new ImageSetTask(this, image),
				"onPathChanged",
				"exception occured while updating photo button in OptionScreen",
				this);
		// Registers for further path changes; close() removes this registration.
		PhotoManager.getPhotoManager().addPathListener(this);

	}

	/**
	 * Ignored after close(). Widths follow the constructor: container at width-10, field at
	 * width-20, buttons at full width.
	 */
	protected final void sizeChanged(int width, int height) {
		if (canDismiss()) {
			return;
		}
		if (mainContainer != null) {
			mainContainer.preferredWidth = width - 10;
		}
		if (nameField != null) {
			nameField.setWidthOverride(width - 10 - 10);
		}
		if (clearHistoryButton != null) {
			clearHistoryButton.setWidth(width);
		}
		if (restoreButton != null) {
			restoreButton.setWidth(width);
		}
		if (deactivateButton != null) {
			deactivateButton.setWidth(width);
		}
		super.sizeChanged(width, height);
	}

	/**
	 * Interrupts any earlier loader and starts a new one only if the file exists. During
	 * wait(1000) loadLock is released, so the loader thread can acquire it. The wait ends on a
	 * notify or after one second. A missing file returns null. A loader still alive after the wait
	 * returns the current button image or defaultPhoto. A finished loader returns whatever
	 * loadedImage then holds.
	 */
	private Image loadPhotoFromPath(String filePath) {

		synchronized (loadLock) {
			if (imageLoader != null) {
				imageLoader.interrupt();
				imageLoader = null;
			}
		}

		imageLoader = new PhotoLoaderThread(this, filePath);

		synchronized (loadLock) {
			loadedImage = null;

			if (MediaContentHelper.isFileExists(filePath)) {
				loading = true;
				imageLoader.start();
				// give the loader up to one second to deliver the image
				try {
					loadLock.wait(1000);
				} catch (InterruptedException e) {

					Logger.describeError(e, "OptionsScreen",
							"getImageFromFile");
				}
				loading = false;
				// A live thread means the wait timed out. imageLoader is kept so the next call can
				// interrupt it.
				if (imageLoader.isAlive()) {
					// still loading: keep showing the current picture
					loadedImage = photoButton != null ? photoButton.image : null;

					if (loadedImage == null) {
						loadedImage = defaultPhoto;
					}
				} else {
					imageLoader = null;
				}
			}
		}

		return loadedImage;
	}

	/**
	 * Lays out the items again each time the screen is hidden or shown.
	 */
	public final void hideNotify() {
		super.hideNotify();
		this.layoutItems();
	}

	public final void showNotify() {
		super.showNotify();
		this.layoutItems();
	}

	/**
	 * Saves the name and path first, then sets photo manager mode 2 with the conversation. The
	 * menu lists Choose from gallery at index 0 and Take photo at index 1, and Remove at index 2
	 * only when a custom path exists. SettingsCommandHandler receives the menu and all three
	 * labels.
	 */
	static void showPhotoMenu(final OptionsScreen screen) {
		screen.saveCustomPath();

		AppContext.getInstance().getPhotoManager()
				.setPhotoManagerModeAndConversation(2, screen.sourceScreen);

		String takePhotoLabel = screen.resources.localize("TAKE_PHOTO");
		String labelChoose = screen.resources.localize("CHOOSE_FROM_GALLERY");
		String removeLabel = screen.resources.localize("REMOVE");
		String[] subItems = new String[] { labelChoose, takePhotoLabel };

		PopupMenu optionsMenu = new PopupMenu(
				screen.resources.localize("CHOOSE_PICTURE"), subItems,
				(byte) 0);
		if (screen.customPhotoPath != null) {
			optionsMenu.addItem(removeLabel);
		}
		optionsMenu.setListener(
				new SettingsCommandHandler(screen, optionsMenu, takePhotoLabel,
						labelChoose, removeLabel));
		optionsMenu.show();
	}

	/**
	 * Builds a Proceed and Cancel dialog. Its DeactivateCommandListener receives the dialog and
	 * the Proceed command, so it can tell which command was chosen.
	 */
	static void showDeactivateDialog(OptionsScreen screen) {
		CommandScreen dialog = new CommandScreen(null);
		dialog.setMessage(screen.resources.localize("DEACTIVATE_ACCOUNT_INFO"));
		Command confirm = new Command(screen.resources.localize("PROCEED"),
				Command.OK, 1);
		Command declined = new Command(screen.resources.localize("CANCEL"),
				Command.CANCEL, 1);
		dialog.addCommand(confirm);
		dialog.addCommand(declined);
		dialog.setCommandListener(new DeactivateCommandListener(screen, dialog,
				confirm));
		dialog.setBusy(true);
	}

	/**
	 * An IOException fills the no-connectivity title and message. Other exceptions are only
	 * printed. In every case the finally block queues a ReloadTask on the UI thread.
	 */
	static void sendDeactivateAccount(OptionsScreen screen) {
		try {
			ViberApiImpl.getInstance().unregister();
		} catch (StorageException e) {
			e.printStackTrace();
		} catch (IOException e) {
			screen.errorTitle = screen.resources
					.localize("NO_CONNECTIVITY");
			screen.errorMessage = screen.resources
					.localize("NO_INTERNET_CONNECTION");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Viber.runSerially(new ReloadTask(screen), "sendDeactivateAccount()",
					"", screen);
		}
	}

	/**
	 * Dismisses the waiting dialog in both cases. With an error it shows an OK dialog handled by
	 * ClearCommandListener and keeps the session. Otherwise it resets the session and announces
	 * the deactivation through DeactivationCallback2.
	 */
	static void showDeactivatedMessage(OptionsScreen screen) {
		WaitingScreen.dismissWaitingDialog();
		if (screen.errorMessage != null) {
			CommandScreen dialog = new CommandScreen(screen.errorTitle);
			dialog.setMessage(screen.errorMessage);
			dialog.addCommand(new Command(screen.resources.localize("OK"), Command.OK, 1));
			dialog.setCommandListener(new ClearCommandListener(screen, dialog));
			dialog.setBusy(true);
			return;
		}
		screen.errorMessage = null;
		Viber.resetSession();
		Viber.showDialog(null, screen.resources.localize("ACCOUNT_DEACTIVATED"), new DeactivationCallback2(screen));
	}

	/**
	 * These static getters let classes in this package read private fields. After close() they
	 * return null.
	 */
	static ActionWidget getClearHistoryButton(OptionsScreen screen) {
		return screen.clearHistoryButton;
	}

	static int getMaxSize(OptionsScreen screen) {
		return screen.maxSize;
	}

	static Localizer getResources(OptionsScreen screen) {
		return screen.resources;
	}

	static ActionWidget getRestoreButton(OptionsScreen screen) {
		return screen.restoreButton;
	}

	static ActionWidget getDeactivateButton(OptionsScreen screen) {
		return screen.deactivateButton;
	}

	static ActionWidget getUnusedButtonE(OptionsScreen screen) {
		return null;
	}

	static ActionWidget getUnusedButtonF(OptionsScreen screen) {
		return null;
	}

	static TextEditField getNameField(OptionsScreen screen) {
		return screen.nameField;
	}

	static ActionWidget getPhotoButton(OptionsScreen screen) {
		return screen.photoButton;
	}

	/**
	 * Clears the name field, puts the default picture back and clears customPhotoPath, so the next
	 * saveCustomPath stores null. Finally it disables the category bar.
	 */
	static void resetPhoto(OptionsScreen screen) {

		screen.nameField.setText("");
		try {
			if (!screen.fullTouch) {
				Component target = null;
				Image img = null;

				target.image = img;
			}
		} catch (NullPointerException e) {
		}

		screen.photoButton.image = screen.defaultPhoto;
		screen.customPhotoPath = null;
		screen.disableCategoryBar();
	}

	static ActionWidget getUnusedButtonL(OptionsScreen screen) {
		return null;
	}

	static ActionWidget getUnusedButtonJ(OptionsScreen screen) {
		return null;
	}

	static ActionWidget getUnusedButtonI(OptionsScreen screen) {
		return null;
	}

	static ActionWidget getUnusedButtonG(OptionsScreen screen) {
		return null;
	}

	static ActionWidget getUnusedButtonP(OptionsScreen screen) {
		return null;
	}

	static void flushPhotoCache(OptionsScreen screen) {
		Settings.getInstance();
	}

	/**
	 * Clears errorMessage and returns the assigned value, which is always null.
	 */
	static String clearErrorMessage(OptionsScreen screen, String err) {
		return screen.errorMessage = null;
	}

	/**
	 * Gives classes in this package access to the private setPhoto. A null image reverts to the
	 * default picture and clears customPhotoPath.
	 */
	static void applyPhoto(OptionsScreen optionsScreen, Image image) {
		optionsScreen.setPhoto(image);
	}

}
