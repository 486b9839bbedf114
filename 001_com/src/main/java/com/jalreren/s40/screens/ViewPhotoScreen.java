/*
 * Full-screen viewer for a picture message that zooms through 21 levels, from a fitted copy toward
 * the original file. The constructor queues InitTask, which loads the image and picks the
 * commands. When the photo overflows the area, it calls fitToScreen to make a scaled copy and
 * derive fitWidth, fitHeight and zoomStep. Zoom requests from the +/- commands or PinchListener go
 * through zoom(), which resizes the original into a new file, reloads photo and queues
 * RepaintTask. Package helpers reach private state through the static accessors, and close()
 * clears every reference except chatSession.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ViewPhotoScreen extends ScreenCanvas implements ActionListener, ScreenLifecycle {

    /**
     * Conversation the photo belongs to; close() keeps it, so the back and delete paths can reopen
     * the conversation after closing.
     */
    private Conversation chatSession = null;

    /**
     * Message being shown; delete removes it from settings, and close() clears it.
     */
    private PictureMessage mediaItem = null;

    /**
     * Path to the currently shown image file
     */
    private String currentPath;

    /**
     * Path to the original image file
     */
    private String originalPath = null;

    /**
     * Image on screen; null when loading failed, in which case photoItem shows the
     * unavailable-image text instead.
     */
    private Image photo = null;

    private BaseWidget photoItem = null;

    private Command deleteCommand = null;

    private Command backCommand = null;

    private Command forwardCommand = null;

    /**
     * Zoom commands are created only on non-touch devices whose photo overflows the area;
     * otherwise they stay null.
     */
    private Command zoomInCommand = null;

    private Command zoomOutCommand = null;

    /**
     * Localized strings for command labels and messages; cleared by close().
     */
    private Localizer strings = AppContext.getInstance().getLocalizer();

    /**
     * Current zoom level. Allowed values 0 to 20
     */
    private int zoomLevel = 0;

    /**
     * How much pixels to add to the vertical or horizontal dimension when
     * zooming in or zooming out. Computed from the difference between the
     * original photo dimension and the fit-to-screen dimension.
     */
    private int zoomStep = 0;

    /**
     * Image dimensions fit to the Canvas. Used for zoom computing.
     */
    private int fitWidth = 0;

    /**
     * Paired with fitWidth as the zoom baseline; both are set only by fitToScreen and are divisors
     * in zoom().
     */
    private int fitHeight = 0;

    /**
     * Leave some margins between image and the Canvas. Used when computing
     * the fitToScreen() values.
     */
    private final int padding = Viber.isLargeScreen() ? 15 : 0;

    /**
     * True when the photo is taller than it is wide; it picks the side that zoom steps grow.
     * fitToScreen flips it while fitting and then restores it.
     */
    private boolean landscape = false;

    /**
     * close() writes disposed and canDismiss() reads it, both under this lock.
     */
    private Object lock = new Object();

    private boolean disposed = false;

    /**
     * Both paths start at the message's image URL. The real setup runs later in InitTask, and an
     * exception while queuing it is only logged.
     */
    public ViewPhotoScreen(PictureMessage mediaItem, final Conversation chatSession) {
        this.mediaItem = mediaItem;
        this.chatSession = chatSession;
        originalPath = mediaItem.getImageUrl();
        currentPath = originalPath;
        try {
            Viber.runSerially(new InitTask(this), "ViewPhotoScreen() constructor", 
                     "Unhandled Excpetion occured during init and show this Screen in callSerially thread.", this);

        } catch (Exception e) {
            Logger.describeError(e, CLASS_NAME, "ViewPhotoScreen");
        }
    }

    static void initScreen(ViewPhotoScreen screen) {
        screen.deleteCommand = new Command(screen.strings.getString("DELETE"), Command.SCREEN, 2);
        screen.forwardCommand = new Command(screen.strings.getString("FORWARD"), Command.SCREEN, 2);
        screen.backCommand = new Command(screen.strings.getString("BACK"), Command.BACK, 1);
        // The available height is the display height minus the preferred height of secondaryRoot.
        int width = ScreenManager.getInstance().getScreenWidth();
        int height = ScreenUtils.getDisplayHeight() - screen.secondaryRoot.prefHeight();
        // The original is loaded first so its size decides whether zoom is offered. It must exceed
        // the area by more than 2 pixels in height or width; e.g. a 320-pixel-tall photo in a
        // 300-pixel area exceeds it by 20.
        screen.photo = MediaContentHelper.loadImage(screen.originalPath);
        //commands always available
        Command[] currentCommands = new Command[] {
            screen.backCommand, screen.deleteCommand, screen.forwardCommand
        };

        //check if zoom commands are needed
        if (screen.photo != null
                && ((screen.photo.getHeight() > height && screen.photo.getHeight() - height > 2) || (screen.photo
                        .getWidth() > width && screen.photo.getWidth() - width > 2))) {

            // Touch devices zoom by pinch and keep the three plain commands. Other devices get +/-
            // commands.
            if (Viber.isTouchScreenDevice()) {

                PinchListener listener = new PinchListener(screen);

                screen.addGestureHandler(listener);

                screen.setCommands(currentCommands);
            } else { //non touch
                screen.zoomOutCommand = new Command("-", Command.BACK, 1);
                screen.zoomInCommand = new Command("+", Command.SCREEN, 1);

                // This puts zoom-in first and back second; onAction swaps back for zoom-out once
                // the level leaves 0.
                screen.showCommands(screen.backCommand);

            }
            // fitToScreen reads landscape and photo, so both must be set first. photo is then
            // replaced by the fitted copy, or by the original when zoomStep is 0.
            screen.landscape = screen.photo.getHeight() > screen.photo.getWidth();
            screen.currentPath = screen.fitToScreen(width, height);
            screen.photo = MediaContentHelper.loadImage(screen.currentPath);
        } else { //don't add zoom commands
            screen.setCommands(currentCommands);
        }

        screen.setListener(screen);

        //create the component that will contain the image
        screen.photoItem = new BaseWidget();

        if (screen.photo != null) {
            screen.photoItem.image = screen.photo;
        } else {
            screen.photoItem.setText(screen.strings.getString("UNAVAILABLE_IMAGE"));
        }

        screen.addGestureListener(screen.photoItem);
        // The level starts at the fitted size, and zoom() counts up from here.
        screen.zoomLevel = 0;
    }

    /**
     * Command set for zoomable photos on non-touch devices. main is backCommand at level 0 and
     * zoomOutCommand above it, so the second slot switches between leaving the screen and zooming
     * out.
     */
    private void showCommands(Command main) {
        setCommands(new Command[] {
                zoomInCommand, main, deleteCommand, forwardCommand
        });
    }

    public void onAction(ActionEvent event) {
        Command cmd = event.getCommand();

        // Besides ignoring events without a command, this check keeps a null from matching zoom
        // commands that were never created.
        if (cmd == null) {
            return;
        }

        if (cmd == backCommand) {
            close();
            new ConversationScreen(chatSession, true);
        } else if (cmd == zoomInCommand) {
            // The swap happens only on an actual step: 0 to 1 replaces back with zoom-out, and 1
            // to 0 restores back. A request at a limit returns false and changes nothing.
            if (zoom(true)) {
                if (zoomLevel == 1) {
                    showCommands(zoomOutCommand);
                }
            }
        } else if (cmd == zoomOutCommand) {
            if (zoom(false)) {
                if (zoomLevel == 0) {
                    showCommands(backCommand);
                }
            }
        } else if (cmd == forwardCommand) {

            String contactLabel = strings.getString("CONTACT");
            String groupLabel = strings.getString("GROUP");
            final PopupMenu subjectMenu;
            // With no groups, only the contact choice is offered; otherwise groups come first,
            // then contacts. ForwardListener compares the chosen text against these same two
            // labels.
            if (ContactManager.getInstance().getGroups().size() == 0) {
                subjectMenu = new PopupMenu(strings.getString("FORWARD_TO"), new String[] {
                        contactLabel
                }, (byte) 0);

            } else {
                subjectMenu = new PopupMenu(strings.getString("FORWARD_TO"), new String[] {
                        groupLabel, contactLabel
                }, (byte) 0);
            }

            subjectMenu.setListener(new ForwardListener(this, subjectMenu, contactLabel, groupLabel));
            Viber.runSerially(new ContextMenuTask(ViewPhotoScreen.this, subjectMenu),
                    "actionPerformed()",
                    "Unhandled Excpetion occured during run ContextMenu.show() in callSerially thread.",
                    ViewPhotoScreen.this);
        } else if (cmd == deleteCommand) {
            // DeleteListener receives both dialog commands and deletes only when the pressed one
            // is finalizeAlert; cancel just disposes the dialog.
            CommandScreen alert = new CommandScreen(null);
            alert.setMessage(strings.getString("DELETE_PICTURE_ALERT"));
            Command cancelAlert = new Command(strings.getString("CANCEL"), Command.CANCEL, 1);
            Command finalizeAlert = new Command(strings.getString("DELETE"), Command.OK, 1);
            alert.addCommand(cancelAlert);
            alert.addCommand(finalizeAlert);
            alert.setCommandListener(new DeleteListener(this, alert, finalizeAlert));
            alert.setBusy(true);
        }
    }

    /**
     * Marks the screen disposed for canDismiss(), then clears the image, message, paths, commands
     * and localizer. The static accessors return null for these fields afterwards, so helpers read
     * them before calling close().
     */
    public void close() {
        super.close();
        synchronized (lock) {
            disposed = true;
        }
        photo = null;
        mediaItem = null;
        currentPath = null;
        originalPath = null;
        photoItem = null;
        deleteCommand = null;
        backCommand = null;
        forwardCommand = null;
        zoomInCommand = null;
        zoomOutCommand = null;
        zoomInCommand = null;
        zoomOutCommand = null;
        strings = null;
    }

    /**
     * Zoom the image according to the required level of zoom.
     * 
     * @param in if true, zoomLevel is incremented, else decremented
     * @return true if actually zooming happened
     */
    private boolean zoom(boolean in) {

        // Levels run from 0 to 20. Zooming in at 20 or out at 0 returns false and changes nothing.
        // This method is reached only after fitToScreen has run, because the pinch handler and
        // zoom commands exist only on that path.
        if (zoomLevel >= 20 && in) {
            return false;
        }

        if (zoomLevel <= 0 && !in) {
            return false;
        }

        if (in) {
            zoomLevel++;
        } else {
            zoomLevel--;
        }

        // Since zoomStep is floor(excess/19), 19 steps come to about the original size, so the
        // original file is used as is. Zooming out from 20 lands on 19 through the resize branch
        // instead.
        if (in && zoomLevel == 19) { //zooming in to level 19 shows the original image
            currentPath = originalPath;
        } else {

            int width;
            int height;

            // The taller side grows by zoomStep per level, and the other side keeps the fitted
            // ratio. E.g. with fitHeight 233, fitWidth 200, zoomStep 24 at level 2: height 281,
            // width (281/233)*200 = 241.
            if (landscape) {
                height = fitHeight + zoomLevel * zoomStep;
                width = (int)(((float)height / (float)fitHeight) * fitWidth);
            } else {
                width = fitWidth + zoomLevel * zoomStep;
                height = (int)(((float)width / (float)fitWidth) * fitHeight);
            }

            // Each level is resized from the original, never from the previous level's file.
            currentPath = MediaContentHelper.resizeImage(originalPath,
                    width, height, 85);

            // scrolling is only enabled where the scaled image is larger than the screen
            if (!secondaryRoot.needsHScroll() && width > ScreenManager.getInstance().getScreenWidth()) {
                setFocusable(true);
            } else {
                setFocusable(false);
            }

            if (!secondaryRoot.needsVScroll() && height > ScreenUtils.getScreenHeight(this)) {
                setEnabledFlag(true);
            } else {
                setEnabledFlag(false);
            }

        }

        // In this case photo is not reloaded and no repaint is queued. zoomLevel keeps its new
        // value, and true lets onAction still swap commands.
        if (currentPath == null) { //something went wrong, revert to prevent getting an empty screen
            currentPath = originalPath;
            return true;
        }

        // The new image reaches photoItem only when the queued RepaintTask runs.
        photo = MediaContentHelper.loadImage(currentPath);
        Viber.runSerially(
                new RepaintTask(ViewPhotoScreen.this),
                "scale()",
                "Unhandled Excpetion occured during repaint this screen after scale in callSerially thread.",
                ViewPhotoScreen.this);

        return true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (!secondaryRoot.needsHScroll() && !secondaryRoot.needsVScroll()) {
        }
    }

    private String fitToScreen(final int width, final int height) {
        // Both targets start at twice the area, so the loop runs at least once. Each pass fits one
        // side (height when landscape, otherwise width, minus padding) and scales the other by the
        // image ratio. It then flips landscape, so a failing pass tries the other side next. E.g.
        // a 600x700 photo in a 200x300 area with padding 0: fitting height gives 257x300, which is
        // too wide; fitting width gives 200x233, which fits.
        int imageWidth = photo.getWidth();
        int imageHeight = photo.getHeight();
        int screenWidth = width * 2;
        int screenHeight = height * 2;

        // resize the image to fit to either the screen width or height
        while (screenHeight > height || screenWidth > width) {

            if (landscape) {
                //fit to height
                screenHeight = height - padding;
                screenWidth = (int)((float)imageWidth * height / imageHeight);
            } else {
                //fit to width
                screenWidth = width - padding;
                screenHeight = (int)((float)imageHeight * width / imageWidth);
            }

            landscape = !landscape;
        }

        // The last fitting pair becomes the zoom baseline.
        fitHeight = screenHeight;
        fitWidth = screenWidth;

        // The loop left landscape flipped, so it is recomputed from the photo before zoomStep is
        // chosen.
        landscape = photo.getHeight() > photo.getWidth();

        // The taller side's excess is spread over 19 levels. E.g. imageHeight 700 and fitHeight
        // 233 give floor(467/19) = 24.
        if (landscape) {
            zoomStep = (int)Math.floor((imageHeight - screenHeight) / 19.0);
        } else {
            zoomStep = (int)Math.floor((imageWidth - screenWidth) / 19.0);
        }

        // Returning originalPath makes no resized copy, so initScreen reloads the original.
        if (zoomStep == 0) { //difference to the original is too small to zoom
            return originalPath;
        }

        return MediaContentHelper.resizeImage(originalPath, screenWidth,
                screenHeight, 85);
    }

    /**
     * True once close() has run; it is read under the same lock close() writes it with.
     */
    public boolean canDismiss() {
        synchronized (lock) {
            return disposed;
        }
    }

    /**
     * These static accessors let the package's listeners and tasks reach private members. Each
     * returns the field's current value, which may be null after close().
     */
    static boolean zoom(ViewPhotoScreen screen, boolean in) {
        return screen.zoom(in);
    }

    static Conversation getChatSession(ViewPhotoScreen screen) {
        return screen.chatSession;
    }

    static PictureMessage getMediaItem(ViewPhotoScreen screen) {
        return screen.mediaItem;
    }

    static String getCurrentPath(ViewPhotoScreen screen) {
        return screen.currentPath;
    }

    static Image getPhoto(ViewPhotoScreen screen) {
        return screen.photo;
    }

    static BaseWidget getPhotoItem(ViewPhotoScreen screen) {
        return screen.photoItem;
    }

    private static final String CLASS_NAME = "ViewPhotoScreen";
}
