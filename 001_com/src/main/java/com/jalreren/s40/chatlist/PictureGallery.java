/*
 * Builds and caches the cells of the main chat list and loads avatar images in the background.
 * createCell returns one shared placeholder for null items and otherwise reuses a ChatListItem
 * cached by conversation number, laying it out again only when its unread count or width changed.
 * requestImage returns images already in GraphicsUtils.cache, or else queues a Record in pending
 * and starts the loader thread if none exists. Static accessors expose the fonts, labels and
 * default images shared by all instances.
 */
package com.jalreren.s40.chatlist;

import com.ui.screen.CellFactory;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.Record;
import com.ui.screen.ScaledImage;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.Component;
import com.b.a.textfield.ListComponent;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.AppContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Picture based gallery implementation.
 * 
 */
public final class PictureGallery implements CellFactory {

    /**
     * Static and loaded by the first constructor; if creating the user image throws, it stays null
     * and a later constructor tries again.
     */
    private static Image defaultUserImage = null;

    private static Image defaultGroupImage = null;

    private static final String youLabel = AppContext.getInstance().getLocalizer().get("YOU");

    private static final String mainScreenPicTitle = AppContext.getInstance().getLocalizer().get("MAIN_SCREEN_PIC_MSG_TITLE");

    static {
        AppContext.getInstance().getLocalizer().get("JOINED_THE_CONVERSATION");
    }

    private static final String noMessagesText = AppContext.getInstance().getLocalizer().get("MAIN_SCREEN_NO_MESSAGES");

    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private static final Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static final Font nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static final Font timeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Read once at class load; picks the full touch image files in the constructor.
     */
    private static boolean fullTouch = Viber.isFullTouchDevice();

    /**
     * Cells keyed by conversation number; RecentCache removes an older key before adding once it
     * holds 12 entries.
     */
    private Hashtable cache = new RecentCache(this, 12);

    private Component emptyView = new BackgroundCanvas(this);

    /**
     * Cell width used for layout: screen width minus 15 at first, or the value given to setHeight
     * minus 15.
     */
    private int height;

    /**
     * Started by requestImage only while null; nothing in this class sets it back, so each gallery
     * starts at most one loader thread.
     */
    private Thread loaderThread;

    private ImageCacheRunner loader;

    /**
     * Image requests added by requestImage, at most one per path compared ignoring case.
     */
    Vector pending;

    private MainScreenView owner;

    private PictureGallery self;

    /**
     * Single shared cell returned for every null item.
     */
    private ChatListItem placeholder;

    public PictureGallery(MainScreenView screen) {
        ScreenManager.getInstance();
        // For example a screen width of 240 gives a cell width of 225.
        height = ScreenManager.getScreenWidth() - 15;
        pending = new Vector();
        placeholder = new ChatListItem(this, null);
        this.owner = screen;
        this.self = this;
        loader = new ImageCacheRunner(this, (byte) 0);
        // Only the first gallery loads the default images; later instances reuse the static ones.
        if (defaultUserImage == null) {
            try {
                if (fullTouch) {
                    defaultUserImage = Image.createImage("/img/full_touch/default_user_fulltouch.png");
                    defaultGroupImage = Image.createImage("/img/full_touch/group_default_icon_fulltouch.png");
                } else {
                    defaultUserImage = Image.createImage("/img/default_user.png");
                    defaultGroupImage = Image.createImage("/img/group_default_icon.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final Component getDefaultCell() {
        return emptyView;
    }

    /**
     * Stores h minus 15, so setHeight(240) gives 225; cached cells take the new width on their
     * next createCell.
     */
    public final void setHeight(int h) {
        height = h - 15;
    }

    /**
     * Returns the placeholder for null items, otherwise a cached or new ChatListItem with its
     * highlight set from selected.
     */
    public final Component createCell(ListComponent list, Object item, int index, boolean selected) {
        ChatListItem tempCell;
        ConversationItem data = (ConversationItem) item;
        if (data == null) {
            return placeholder;
        } else {
            String key = data.getConversation().getNumber();
            // Cache lookup by conversation number; a miss creates the cell and stores it.
            tempCell = (ChatListItem) cache.get(key);
            if (tempCell == null) {
                tempCell = new ChatListItem(this, data);
                cache.put(key, tempCell);
            } else if (null != data) {
                // Same unread count and width only reload the avatar; any change resets the width
                // and redoes message, time and title layout. For example a cell cached at unread 2
                // given data with unread 3 is laid out again.
                if (ChatListItem.getUnreadCount(tempCell) == data.getUnreadCount() && ChatListItem.getListWidth(tempCell) == height) {
                    ChatListItem.loadAvatar(tempCell, data, data.getConversation().getType());
                } else {
                    tempCell.setWidth(height);
                    ChatListItem.setUnreadCount(tempCell, data.getUnreadCount());
                    ChatListItem.layoutMessage(tempCell, data);
                    ChatListItem.layoutTime(tempCell, data);
                    ChatListItem.layoutTitle(tempCell, data);
                }
            }
        }
        // Applied to both new and cached cells so the highlight follows the current selection.
        ChatListItem.setHighlighted(tempCell, selected);
        return tempCell;
    }

    static MainScreenView getOwner(PictureGallery skinnableCellFactory) {
        return skinnableCellFactory.owner;
    }

    static PictureGallery getSelf(PictureGallery skinnableCellFactory) {
        return skinnableCellFactory.self;
    }

    static int getHeight(PictureGallery skinnableCellFactory) {
        return skinnableCellFactory.height;
    }

    static Font getPlainFont() {
        return plainFont;
    }

    static String getYouLabel() {
        return youLabel;
    }

    static Font getListFont() {
        return listFont;
    }

    static String getMainScreenPicTitle() {
        return mainScreenPicTitle;
    }

    static Font getTitleFont() {
        return titleFont;
    }

    static Font getNameFont() {
        return nameFont;
    }

    /**
     * Returns the default user image.
     * 
     * @return the default user image
     */
    static Image getDefaultUserImage() {
        return defaultUserImage;
    }

    /**
     * Returns the cached image for the path, or queues it for loading and returns null.
     */
    static Image requestImage(PictureGallery gallery, ChatListItem id, String path, int width, int height) {
        // A null or empty path returns null without queuing anything.
        if (path != null && path.length() > 0) {
            Record req = new Record();
            req.data = id;
            req.text = path;
            req.width = width;
            req.height = height;
            // Cache key is the path followed by width and height, so path a.png at 48 by 48 looks
            // up a.png4848.
            final ScaledImage cachedImage = (ScaledImage) GraphicsUtils.cache.get(req.text + width + height);
            if (cachedImage == null) {
                boolean insert = true;
                // A pending request with the same path, ignoring case, suppresses the new one even
                // if its size differs, so only the first size asked for is queued.
                for (final Enumeration e = gallery.pending.elements(); e.hasMoreElements();) {
                    Record elem = (Record) e.nextElement();
                    if (elem.text.equalsIgnoreCase(req.text)) {
                        insert = false;
                        break;
                    }
                }
                if (insert) {
                    gallery.pending.addElement(req);
                }
                // The thread is created only when none has been started; later calls just add to
                // pending.
                if (gallery.loaderThread == null) {
                    gallery.loaderThread = new Thread(gallery.loader);
                    gallery.loaderThread.start();
                }
                // Null tells the caller the image is not ready yet.
                return null;
            } else {
                return cachedImage.image;
            }
        }
        return null;
    }

    static Image getDefaultGroupImage() {
        return defaultGroupImage;
    }

    static boolean isFullTouch() {
        return fullTouch;
    }

    static Font getTimeFont() {
        return timeFont;
    }

    static String getNoMessagesText() {
        return noMessagesText;
    }

}
