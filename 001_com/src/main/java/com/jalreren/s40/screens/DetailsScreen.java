/*
 * Runs the screen where the user enters a display name and picks a profile photo, saves both to
 * settings, and then opens the main view. The constructor builds one of two widget trees, chosen
 * by whether the device is full-touch, sets up the commands, and queues ShowScreenTask on the
 * serial runner. onAction handles Skip, Save and Back, plus presses on the photo widget. A chosen
 * path goes through loadPhoto, which crops the image and leaves the scaling to PhotoLoadTask on a
 * new thread. close() marks the screen closed under the lock and drops its widget and command
 * references.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.NativeTextField;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.ClickablePanel;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.PhotoManager;
import com.jalreren.s40.util.StringCallback;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class DetailsScreen extends ScreenCanvas implements ActionListener,
                InputListener, ScreenLifecycle, StringCallback {
    /** The localized string mappings contained. */
    private Localizer strings = AppContext.getInstance().getLocalizer();

    /**
     * Built only in the non-full-touch layout, where it stacks detailsGroup above the grey comment
     * text.
     */
    private Container contentGroup = null;

    /**
     * Non-full-touch only; it holds mainGroup (the photo) above buttonGroup (the name label and
     * field).
     */
    private Container detailsGroup = null;

    /**
     * In both layouts it holds the "enter name" label followed by the input field.
     */
    private Container buttonGroup = null;

    /**
     * Holds the photo widget, and in the full-touch layout also the "your picture" label.
     */
    private Container mainGroup = null;

    private BaseWidget nameItem = null;

    private ActionWidget photoItem = null;
    
    private ActionWidget unusedItem = null;

    /**
     * A TextEditField on full-touch devices and a NameInputMenu otherwise; code in this class
     * casts it to NativeTextField to set its size and read its text.
     */
    private TextEditField inputField = null;

    private BaseWidget pictureItem = null;

    private FieldBase commentItem = null;

    private Command skipCommand = null;

    private Command saveCommand = null;

    private Command backCommand = null;

    private javax.microedition.lcdui.Image focusImage = null;

    private javax.microedition.lcdui.Image photoButtonImage = null;

    /**
     * Static, so it outlives each instance: Save and showPhotoMenu store the typed text here, and
     * every new screen puts it back into the field.
     */
    private static String savedName = "";

    /**
     * Null means no photo is chosen. The Remove menu entry is offered only when this is non-null,
     * and Save passes it to settings as it stands.
     */
    private String photoPath = null;

    /**
     * Static; loadPhoto sets it for each non-null path and close() sets it back to null.
     */
    private static String savedPhotoPath = null;
    
    private Object lock = new Object();
    
    /**
     * Set once by close() and never reset; it is read only through canDismiss under the lock.
     */
    private boolean closed = false;

    /**
     * Becomes true only after close(); notifyActionListeners uses it to ignore events that reach a
     * closed screen.
     */
    public boolean canDismiss() {
    	synchronized (lock) {
    		return closed;
    	}
    }
    
    public DetailsScreen() {
        ScreenManager.getInstance();
        setTopOffset(0);

        try {
            javax.microedition.lcdui.Image.createImage("/img/use_fb_details_button.png");
            focusImage = Image.createImage("/img/use_fb_details_button_focus.png");
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
        // In the full-touch layout both groups are clickable panels: a tap on mainGroup opens the
        // photo menu through ScreenUtils, and a tap on buttonGroup focuses the field and starts
        // editing through MenuBackAction.
        if (Viber.isFullTouchDevice()) {
            this.setTitle(strings.getString("YOUR_DETAILS"));
            mainGroup = new ClickablePanel(2, new ScreenUtils(this));
            buttonGroup = new ClickablePanel(0, new MenuBackAction(this));

            try {
                // This is loaded before loadPhoto runs, so a null saved path shows this full-touch
                // button, and the smaller default image is never loaded.
                photoButtonImage = Image.createImage("/img/full_touch/user_photo_button_fulltouch.png");
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }

            pictureItem = new BaseWidget(strings.getString("YOUR_PICTURE"));
            pictureItem.getStyle().caretColor = (byte) 0;
            pictureItem.getStyle().align = 1;

            photoItem = new ActionWidget();
            // photoItem must exist before this call, because loadPhoto writes straight into its
            // image.
            loadPhoto(savedPhotoPath);

            final Style itemStyle = new Style();
            itemStyle.setBorder(BitmapFactory.createDefaultBorder());
            itemStyle.caretColor = (byte) 0;
            photoItem.setPressedStyle(itemStyle);
            photoItem.setSelectedStyle(itemStyle);
            photoItem.setStyle(itemStyle);
            photoItem.addListener(this);
            photoItem.setFocusable(true);

            mainGroup.insertChild(3, pictureItem);
            if (photoItem != null)
                mainGroup.insertChild(4, photoItem);
            
            mainGroup.getStyle().setPadding(5, 0, 5, 5);
            mainGroup.getStyle().setMargin(5, 5, 5, 5);

            // initInputField must run before these casts, since it creates inputField; the name is
            // limited to 28 characters.
            initInputField();
            ((NativeTextField) inputField).setMaxSize(28);
            ((NativeTextField) inputField).setText(savedName);

            buttonGroup.addChild(nameItem);
            buttonGroup.addChild(inputField);
            buttonGroup.getStyle().setPadding(5, 0, 5, 5);
            buttonGroup.getStyle().setMargin(5, 5, 5, 5);

            addGestureListener(mainGroup);
            addGestureListener(buttonGroup);
        } else {
            this.setTitle(strings.getString("ENTER_DETAILS"));
            getStyle().backgroundColor = 0xf4f4f4;

            // Non-full-touch tree: contentGroup holds detailsGroup (mainGroup with the photo, then
            // buttonGroup with the label and field) and, below it, commentItem.
            mainGroup = new Container();
            buttonGroup = new Container(0);
            detailsGroup = new Container(0);
            contentGroup = new Container(0);

            photoItem = new ActionWidget();
            loadPhoto(savedPhotoPath);

            final Style itemStyle = new Style();
            itemStyle.setBorder(BitmapFactory.createDefaultBorder());
            itemStyle.caretColor = (byte) 0;
            photoItem.setPressedStyle(itemStyle);
            photoItem.setSelectedStyle(itemStyle);
            photoItem.setStyle(itemStyle);
            photoItem.addListener(this);
            photoItem.setFocusable(true);

            if (photoItem != null)
                mainGroup.addChild(photoItem);

            detailsGroup.getStyle().setPadding(0, 0, 5, 5);
            detailsGroup.addChild(mainGroup);

            initInputField();
            ((NativeTextField) inputField).setMaxSize(28);
            ((NativeTextField) inputField).setText(savedName);

            // The padding grows with the screen: the first value is height/40 and the last two are
            // height/80, so a height of 320 gives 8, 0, 4 and 4.
            inputField.getStyle().setPadding(
                    ScreenUtils.getScreenHeight(this) / 40,
                    0,
                    ScreenUtils.getScreenHeight(this) / 80,
                    ScreenUtils.getScreenHeight(this) / 80);
            buttonGroup.addChild(nameItem);
            buttonGroup.addChild(inputField);

            // detailsGroup must be complete here, because the spacing below measures its preferred
            // height.
            detailsGroup.addChild(buttonGroup);

            commentItem = new FieldBase(2, 50);
            final Style commentStyle = commentItem.getStyle();
            commentItem.setEditable(false);
            commentStyle.caretColor = (byte) 0;
            commentStyle.align = 5;
            commentStyle.setBorder(BitmapFactory.createDefaultBorder());
            commentStyle.font = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
            commentStyle.foregroundColor = 0x808080;
            commentItem.setText(strings.getString("DETAILS_COMMENT"));
            // The leftover height becomes top padding, which pushes the comment down to the
            // bottom. For example, 320 - 200 - 60 gives 60; a negative result, when the content is
            // taller than the screen, is clamped to 0.
            int spaceHeight = ScreenUtils.getScreenHeight(this)
                    - detailsGroup.prefHeight()
                    - commentItem.prefHeight();
            if (spaceHeight < 0)
                spaceHeight = 0;
            commentItem.getStyle().setPadding(spaceHeight, 0, 0, 0);
            commentItem.getStyle().setMargin(0, 0, 0, 0);

            commentItem.setSelectedStyle(commentStyle);
            commentItem.setStyle(commentStyle);
            commentItem.setPressedStyle(commentStyle);

            contentGroup.addChild(detailsGroup);
            contentGroup.addChild(commentItem);

            addGestureListener(contentGroup);
        }
        skipCommand = new Command(strings.getString("SKIP"),
                Command.CANCEL, 1);
        backCommand = new Command(strings.getString("BACK"),
                Command.BACK, 1);

        // Full-touch devices get Save as an OK command and also add Back directly; other devices
        // get Save as an ITEM command.
        if (Viber.isFullTouchDevice()) {
            saveCommand = new Command(strings.getString("SAVE"),
                    Command.OK, 1);
            addCommand(backCommand);
        } else {
            saveCommand = new Command(strings.getString("SAVE"),
                    Command.ITEM, 1);
        }

        setListener((CommandListener) this);

        addFocusListener(this);

        // Devices without a touch screen show only Skip and Save; touch devices also show Back.
        if (!Viber.isTouchScreenDevice()) {
            setCommands(new Command[] { skipCommand, saveCommand });
        } else {
            setCommands(new Command[] { skipCommand, saveCommand,
                            backCommand });
        }

        // ShowScreenTask only disables the category bar; the two strings and this screen are
        // passed to the serial runner with the task.
        Viber.runSerially(new ShowScreenTask(DetailsScreen.this), "DetailsScreen() constructor", "Unhandled Excpetion occured during showing Form in callSerially thread.",this);
    }

    /**
     * Creates the label and the field. Non-full-touch devices get a NameInputMenu, which cuts the
     * commands to Skip and Save while its editor is open.
     */
    private void initInputField() {
        nameItem = new BaseWidget(strings.getString("ENTER_NAME"));
        nameItem.getStyle().caretColor = (byte) 0;
        if (Viber.isFullTouchDevice()) {
            inputField = new TextEditField();
        } else {
            inputField = new NameInputMenu(this);
        }
    }

    /**
     * Does nothing once the screen is closed. Otherwise, after notifying listeners, it restores
     * the full command set when the field is missing or not empty, and on non-full-touch devices
     * it also moves focus to the photo widget. An empty field leaves the commands as they are.
     */
    protected void notifyActionListeners() {
        if (canDismiss())
            return;
        super.notifyActionListeners();

        if (inputField == null
                || inputField.getEditorContent().length() != 0) {
            Command[] commands;
            if (Viber.isFullTouchDevice()) {
                commands = new Command[] { skipCommand, saveCommand,
                                backCommand };
            } else {
                commands = new Command[] { skipCommand, saveCommand };
                if (photoItem != null) {
                    photoItem.requestFocus();
                }
            }
            setCommands(commands);
        }
    }

    /**
     * A null path shows the button image, loading the default resource once if none is cached. A
     * real path is loaded and cropped square, then a new thread downscales it and sets it on the
     * widget. The saved path is updated even when loading fails.
     */
    private void loadPhoto(final String path) {
        photoPath = path;

        javax.microedition.lcdui.Image photoImage = null;
        if (path == null) {
            if (photoButtonImage == null) {
                try {
                    photoButtonImage = Image.createImage("/img/user_photo_button.png");
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            photoImage = photoButtonImage;
        } else {
            photoImage = MediaContentHelper.loadImage(path);

            if (photoImage != null) {
                final Image squareImage = GraphicsUtils.cropToSquare(photoImage);
                // the scaled photo is set by the loading thread
                photoImage = null;
                new Thread(new PhotoLoadTask(DetailsScreen.this, squareImage))
                        .start();

            } else {
                Logger.log("INFO", "photo button image is null");
            }
            savedPhotoPath = photoPath;
        }

        // For a non-null path photoImage is always null at this point, so this logs and the
        // picture arrives later from PhotoLoadTask.
        if (photoImage != null) {
            photoItem.image = photoImage;
        } else {
            Logger.log("INFO", "== DetailsScreen photo button image is null");
        }
        repaint();
    }

    /**
     * Events that carry a command go to the command handling; events without one are checked for
     * the photo widget as their source.
     */
    public void onAction(final ActionEvent actionEvent) {
        Command command;

        if (null != (command = actionEvent.getCommand())) {
            if (command == skipCommand || command == saveCommand) {
                if (command == saveCommand) {
                    // Settings take the name and then the photo path, which can be null; the API
                    // is updated only when the matching settings call returns true.
                    savedName = ((NativeTextField) inputField).getText();

                    if (ViberSettings.getInstance().setUserName(savedName)) {
                    	ViberApiImpl.getInstance().updateUserName(savedName);
                    }

                    if (ViberSettings.getInstance().setUserPhoto(photoPath)) {
                    	ViberApiImpl.getInstance().updateUserPhoto(photoPath);
                    }
                }
                
                // Skip and Save both end here; Skip saves nothing.
                showMainScreen();
            } else if (command == backCommand) {
                // Back leaves the screen only on full-touch devices; elsewhere it just clears the
                // focus.
                if (Viber.isFullTouchDevice()) {
                    showMainScreen();
                } else {
                    setFocusedItem(null);
                }
            }
        } else  {
        	Component item;

        	if ((item = actionEvent.getSource()) != null && item.equals(photoItem)) {
                showPhotoMenu();
            }    	
        }
    }

    /**
     * The screen is closed before the main view is built. If no nid thread is running and the
     * stored nid is "0", an update is started and a timer checks again 10000 ms later.
     */
    private void showMainScreen() {
    	close();
        new MainScreenView();
        
        final AppContext ctx = AppContext.getInstance();
		if (!ctx.isNidThreadRunning() && "0".equals(ViberSettings.getInstance().getNid())) {

             String s = "showMainScreen(): "  + "nid " + AppContext.getNid() + " , setting " + ViberSettings.getInstance().getNid();
             Logger.log("INFO", "DETAIL_SCREEN" + s);
             ctx.startNidUpdate();
             Logger.info("Thread should be starting: " + ctx.isNidThreadRunning());
				
             // checks the nid update again after 10 seconds
             Timer timer = new Timer();
             // The task runs once, on the Timer's own thread, and calls the timeout handler only
             // if the nid is still "0" and no update thread is running.
             timer.schedule(new MainScreenTimerTask(this), 10000);
        }	
    }
    
    /**
     * Offers taking, choosing or removing the profile picture.
     */
    private void showPhotoMenu() {
        // The typed name goes into the static field first, so it survives if the gallery choice
        // closes this screen.
        savedName = ((NativeTextField) inputField).getText();
        AppContext.getInstance().getPhotoManager().setPhotoManagerModeAndConversation(1, null);

        final String take = strings.getString("TAKE_PHOTO");
        final String choose = strings.getString("CHOOSE_FROM_GALLERY");
        final String remove = strings.getString("REMOVE");

        // Choose comes before Take; Remove is added last, and only when a photo path is set.
        final String[] items = new String[2];
        items[0] = choose;
        items[1] = take;

        final PopupMenu popupMenu = new PopupMenu(
                strings.getString("CHOOSE_PICTURE"), items);
        if (photoPath != null) {
            popupMenu.addItem(remove);
        }
        // The listener matches the chosen entry by comparing these same label strings.
        popupMenu.setListener(new PhotoMenuListener(this, popupMenu, take,
                choose, remove));
        popupMenu.show();
    }

    /**
     * After this call the widget and command fields are null and the static saved path is cleared,
     * so nothing that uses them may run on this instance again.
     */
    public void close() {
        super.close();
        synchronized (lock) {
        	this.closed = true;
        }
        PhotoManager.getPhotoManager().removePathListener(this);
        strings = AppContext.getInstance().getLocalizer();
        contentGroup = null;
        detailsGroup = null;
        mainGroup = null;
        nameItem = null;
        photoItem = null;
        inputField = null;
        commentItem = null;
        photoItem = null;
        unusedItem = null;
        pictureItem = null;

        skipCommand = null;
        saveCommand = null;
        backCommand = null;
        savedPhotoPath = null;
        focusImage = null;
        photoButtonImage = null;
        photoPath = null;

    }

    /**
     * The focused photo widget gets a filled border, and onItemUnfocused puts back the default
     * one.
     */
    public void onItemFocused(Component target) {
        if (target == photoItem) {
            target.getStyle().setBorder(
                            BitmapFactory.createFilledBorder(10, 10, 0x9932cc));
        } else if (target == null) {
            target.image = focusImage;
        }
    }

    public void onItemUnfocused(Component target) {
        if (target == photoItem) {
            target.getStyle().setBorder(
                            BitmapFactory.createDefaultBorder());
        }
    }

    /**
     * Takes a photo path from the photo manager, shows it through loadPhoto, and removes this
     * screen as a path listener so later paths are not applied here.
     */
    public void onMessage(String data) {
        loadPhoto(data);
        PhotoManager.getPhotoManager().removePathListener(this); //just unsubscribe
    }

    /**
     * The items are laid out again each time the screen is hidden or shown.
     */
    public void hideNotify() {
        super.hideNotify();
        layoutItems();
    }

    public void showNotify() {
        super.showNotify();
        layoutItems();
    }

    /**
     * These static accessors give the helper classes in this package access to private members.
     */
    static void showPhotoMenuFor(DetailsScreen screen) {
        screen.showPhotoMenu();
    }

    static TextEditField getInputField(DetailsScreen screen) {
        return screen.inputField;
    }

    static Command getSkipCommand(DetailsScreen screen) {
        return screen.skipCommand;
    }

    static Command getSaveCommand(DetailsScreen screen) {
        return screen.saveCommand;
    }

    static ActionWidget getPhotoItem(DetailsScreen screen) {
        return screen.photoItem;
    }

    /**
     * Ignores the string argument and always returns null; resetPhoto then shows the default
     * button image.
     */
    static String clearPhotoPath(DetailsScreen screen, String string) {
        screen.photoPath = null;
        return null;
    }

    static void resetPhoto(DetailsScreen screen, String string) {
        screen.loadPhoto((String) null);
    }
}
