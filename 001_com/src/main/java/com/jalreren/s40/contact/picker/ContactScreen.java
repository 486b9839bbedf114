/*
 * Shows a picker of contacts that holds either a selectable contact list or an empty-state panel,
 * and turns list taps and soft-key commands into calls on a presenter. The constructor loads
 * images and styles, builds a root container holding a search-bar container and a list container,
 * and creates a ContactScreenPresenter last; the presenter then calls back through showContacts,
 * showEmpty, showList, showAlert and the dialog methods. Nearly every branch depends on the
 * integer screenType, which showEmpty and showList rewrite as results come and go, and addCommands
 * rebuilds the soft-key set from it, the device kind, the search field and a filter flag. setMode
 * swaps a search or input field into the root container and resizes the list. Contact pictures
 * load lazily: a cache miss queues a request in pendingImages for one background thread, and close
 * marks the screen released, stops that loader and drops its references.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.MoreScreen;
import com.jalreren.s40.screens.ScreenUtils;
import com.jalreren.s40.screens.SelectListScreen;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.bubble.UpdatingBarPainter;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Storage;
import com.jalreren.s40.util.Utils;

import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.ScaledImage;
import com.ui.screen.Dimension;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.Record;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.NativeTextField;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.Style;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Referenced classes of package com.jalreren.s40.ui.picker:
//            ResultListener, ContactScreenPresenterApi, ContactScreenPresenter, ItemCommandListener, 
//            ContactScreenView, ClearTask, SelectionModel, PickerItem, 
//            CancelListener, SaveCommandListener, SelectionListener, InviteNumberListener, 
//            ImageCacheLoader, NameInputForm

public final class ContactScreen extends ScreenCanvas
    implements ActionListener, ScreenLifecycle, ContactScreenView
{
    /**
     * Supplies every user-visible string here; close sets it to null, so no string lookup may run
     * after close.
     */
    private Localizer localizer;
    private Command selectCommand;
    private Command inviteCommand;
    private Command viewAllCommand;
    private Command sendCommand;
    private Command doneCommand;
    private Command settingsCommand;
    private Command addCommand;
    private Command backCommand;
    private Command viewViberOnlyCommand;
    private Command viewAllContactsCommand;
    private Command messageCommand;
    private Command addToContactsCommand;
    private Command addParticipantCommand;
    /**
     * Created last in the constructor with this view and the screen type; it receives list choices
     * and command actions and feeds contact vectors back through showContacts and showList. close
     * closes it and sets it to null.
     */
    public ContactScreenPresenterApi selector;
    /**
     * True while the search field sits in the selected panel. setMode(1, ...) sets it with the
     * layout change; full-touch paths and helpers through setMultiSelect set it with no layout
     * change.
     */
    private boolean multiSelect;
    /**
     * Items the user has checked, kept as a set by toggleSelected; createList re-applies them to
     * each new selection model so checks survive a rebuilt list.
     */
    private Vector selectedItems;
    /**
     * Chooses titles, commands and action handling. A constructor value of 9 turns on
     * participantMode, showEmpty forces it to 4, and showList moves it from 4 to 9 when results
     * arrive or back to 4 when they run out.
     */
    public int screenType;
    private BaseWidget emptyLabel;
    private BaseWidget noResultsLabel;
    private BaseWidget emptyImageItem;
    private ListComponent contactList;
    private Image defaultAvatar;
    private Image groupIcon;
    private Image viberBadge;
    private Image noContactsIcon;
    private Image noContactsIconFullTouch;
    /**
     * The second vector passed to showContacts; package helpers read it through getLockedContacts.
     */
    private Vector contacts;
    /**
     * Shared by every instance and loaded by a constructor only when null. close sets all four to
     * null, so the next screen built loads them again.
     */
    private static Image selectedIcon = null;
    private static Image unselectedIcon = null;
    private static Image fullTouchSelectedIcon = null;
    private static Image fullTouchUnselectedIcon = null;
    private Container contentContainer;
    private Container rootContainer;
    private Container listContainer;
    private NameInputForm searchField;
    private Container searchBarContainer;
    private Container selectedPanel;
    /**
     * Drives the "n/15" counter built by updateTitle. showContacts sets it from the second
     * vector's size, helpers step it up or down, and clearing the search resets it to zero.
     */
    private int participantCount;
    private String messageTitle;
    private String selectedNumber;
    private static final String defaultAvatarPath;
    /**
     * Static, so the keypad colour written by any constructor stays for every later instance; on
     * full-touch devices it keeps this initial value.
     */
    private static int backgroundColor = 0x393939;
    private Message group;
    private BaseWidget searchIconItem;
    private ActionWidget inviteContactsButton;
    /**
     * Starts true and is flipped by the two view commands. layoutContent uses it to pick the
     * empty-state text and invite button, addCommands uses it for the Invite command, and
     * isSearching returns its negation.
     */
    private boolean showViberOnly;
    public boolean participantMode;
    private UpdatingBarPainter renderer;
    private boolean multiSelectAllowed;
    /**
     * Set by helpers through setIgnoreShowNotify; while true, showNotify does nothing. A
     * full-touch sizeChanged clears it.
     */
    private boolean ignoreShowNotify;
    /**
     * Guards released, which close writes and canDismiss reads, so a caller on another thread,
     * such as the image loader, sees the value that close set.
     */
    private Object lock;
    private boolean released;
    /**
     * Null until the first cache miss in loadContactPhoto or loadImage starts it; a non-null value
     * stops a second thread from being started.
     */
    private Thread imageLoaderThread;
    private ImageCacheLoader imageLoaderTask;
    /**
     * Queue of Record requests for the loader task; a request whose path equals a queued one,
     * ignoring case, is not queued again.
     */
    Vector pendingImages;

    /**
     * Returns true once close has run; notifyActionListeners and sizeChanged use it to ignore
     * events that reach a closed screen.
     */
    public final boolean canDismiss()
    {
        boolean flag;
        synchronized (lock)
        {
            flag = released;
        }
        return flag;
    }

    /**
     * The screen-type argument becomes screenType, the message is kept as group and later passed
     * to the presenter for screen types 7 and 8, and the flag is kept as multiSelectAllowed for
     * the same calls.
     */
    public ContactScreen(int i, Conversation conversation, Message message, boolean flag)
    {
        localizer = AppContext.getInstance().getLocalizer();
        selectCommand = new Command(localizer.getString("SELECT"), 4, 0);
        inviteCommand = new Command(localizer.getString("INVITE_BUTTON"), 4, 0);
        viewAllCommand = new Command(localizer.getString("VIEW_ALL"), 8, 0);
        sendCommand = new Command(localizer.getString("SEND"), 8, 0);
        doneCommand = new Command(localizer.getString("DONE"), 4, 0);
        settingsCommand = new Command(localizer.getString("SETTINGS"), 8, 0);
        addCommand = new Command(localizer.getString("ADD"), 8, 0);
        backCommand = new Command(localizer.getString("BACK"), 7, 1);
        viewViberOnlyCommand = new Command(localizer.getString("VIEW_VIBER_CONTACTS_ONLY"), 1, 1);
        viewAllContactsCommand = new Command(localizer.getString("VIEW_ALL_CONTACTS"), 1, 1);
        messageCommand = new Command(localizer.getString("MESSAGE"), 1, 1);
        addToContactsCommand = new Command(localizer.getString("ADD_TO_CONTACTS"), 1, 0);
        addParticipantCommand = new Command(localizer.getString("ADD"), 1, 0);
        multiSelect = false;
        selectedItems = new Vector();
        emptyLabel = new BaseWidget();
        noResultsLabel = new BaseWidget(localizer.getString("NO_RESULTS"));
        emptyImageItem = new BaseWidget();
        contactList = null;
        defaultAvatar = null;
        groupIcon = null;
        viberBadge = null;
        noContactsIcon = null;
        noContactsIconFullTouch = null;
        contacts = null;
        contentContainer = new Container(0);
        rootContainer = new Container(0);
        listContainer = new Container(0);
        searchField = null;
        searchBarContainer = new Container();
        selectedPanel = new Container(1);
        participantCount = 0;
        messageTitle = null;
        selectedNumber = null;
        group = null;
        searchIconItem = null;
        inviteContactsButton = null;
        showViberOnly = true;
        participantMode = false;
        renderer = null;
        multiSelectAllowed = false;
        ignoreShowNotify = false;
        lock = new Object();
        released = false;
        pendingImages = new Vector();
        // The loader task exists from the start, but its thread is started only by the first image
        // cache miss.
        imageLoaderTask = new ImageCacheLoader(this, (byte) 0);
        renderer = new UpdatingBarPainter(this);
        Logger.log("INFO", "== ContactScreen entered");
        screenType = i;
        group = message;
        multiSelectAllowed = flag;
        // Makes this screen the canvas listener, so taps and soft-key commands arrive in onAction.
        setListener(this);
        setTopOffset(0);
        // Keypad devices get a light canvas background and a different static backgroundColor,
        // which later styles the no-results label of every instance.
        if (!Viber.isFullTouchDevice())
        {
            Style style = getStyle();
            style.backgroundColor = 0xf8f8f8;
            backgroundColor = 0xe5dced;
        }
        setPaused(false);
        // Checks three of the four static icons and loads all four inside one try; an IOException
        // on any file leaves the files after it unloaded and is only printed.
        if (selectedIcon == null && unselectedIcon == null && fullTouchUnselectedIcon == null)
        {
            try
            {
                selectedIcon = Image.createImage("/img/contact_selected.png");
                unselectedIcon = Image.createImage("/img/contact_unselected.png");
                fullTouchUnselectedIcon = Image.createImage("/img/full_touch/contact_fulltouch_unselected.png");
                fullTouchSelectedIcon = Image.createImage("/img/full_touch/contact_fulltouch_selected.png");
            }
            catch (IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
        }
        // These images also share one try, so a failing file leaves the ones after it null and
        // construction goes on.
        try
        {
            defaultAvatar = Image.createImage(defaultAvatarPath);
            groupIcon = Image.createImage("/img/group_default_icon.png");
            noContactsIcon = Image.createImage("/img/no_contacts.png");
            if (Viber.isFullTouchDevice())
            {
                noContactsIconFullTouch = Image.createImage("/img/full_touch/no_contacts_lm.png");
            }
            // Last: the badge's file is not shipped (its name carries the product's), so only the badge is left out.
            viberBadge = Image.createImage("/img/viber_bage.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // The search icon exists only on keypad devices; setMode(1, true) on those devices
        // subtracts its width from the search field's width.
        if (!Viber.isFullTouchDevice())
        {
            searchIconItem = new BaseWidget();
            try
            {
                searchIconItem.image = Image.createImage("/img/search_icon.png");
            }
            catch (IOException ioexception2)
            {
                logInfo((new StringBuffer()).append("ContactScreen: ").append(ioexception2).toString());
            }
        }
        // Shared styling for the no-results label and the empty-state label and image.
        // Font.getFont(0, 0, 16) asks MIDP for the system face, plain style, large size.
        noResultsLabel.getStyle().align = 5;
        noResultsLabel.getStyle().backgroundColor = backgroundColor;
        emptyLabel.getStyle().caretColor = 0;
        emptyLabel.getStyle().font = Font.getFont(0, 0, 16);
        emptyLabel.getStyle().foregroundColor = 0xd3d3d3;
        emptyLabel.getStyle().align = 5;
        emptyImageItem.image = noContactsIcon;
        emptyImageItem.getStyle().caretColor = 0;
        emptyImageItem.getStyle().align = 5;
        listContainer.setStretch(false);
        // Full touch puts the search bar above the list, keypad below it. setMode later swaps
        // searchBarContainer for the selected panel or input field at the same position, so this
        // order decides where search appears.
        if (Viber.isFullTouchDevice())
        {
            rootContainer.addChild(searchBarContainer);
            rootContainer.addChild(listContainer);
        } else
        {
            rootContainer.addChild(listContainer);
            rootContainer.addChild(searchBarContainer);
        }
        // On full touch the Add participant command becomes an IconLabeledCommand with an icon.
        // Unlike the other images, a failure here ends construction with a RuntimeException.
        if (Viber.isFullTouchDevice())
        {
            Image image;
            try
            {
                image = Image.createImage("/img/full_touch/add_contact_icon_fulltouch.png");
            }
            catch (Throwable throwable)
            {
                throw new RuntimeException(Logger.describeError(throwable, "ContactsScreen", "constructor", "Failed to load icon for add participants button."));
            }
            addParticipantCommand = new IconLabeledCommand(localizer.getString("ADD"), image, 4, 1);
        } else
        {
            addParticipantCommand = new Command(localizer.getString("ADD"), 1, 0);
        }
        // The empty-state panel is laid out with screenType already set and before the presenter
        // exists.
        layoutContent();
        if (i == 9)
        {
            participantMode = true;
        }
        // The presenter is built last, after every field, image and container above is ready, and
        // it receives this view, the screen type and the conversation.
        selector = new ContactScreenPresenter(this, i, conversation);
    }

    /**
     * The content itself is painted by the containers; this override only adds the updating bar
     * drawn by UpdatingBarPainter.
     */
    protected final void paintContent(Graphics g)
    {
        renderer.drawUpdatingBar(g, this);
    }

    public final void setSearching(boolean flag)
    {
        // Acts only for screen types 0 and 5 on devices without a touch screen. searchField may be
        // null here and is passed to NameInputForm.updateMenu as it stands.
        if ((screenType == 0 || screenType == 5) && !Viber.isTouchScreenDevice())
        {
            NameInputForm.updateMenu(searchField, flag);
        }
    }

    public ContactScreen(int i, Conversation conversation)
    {
        this(i, conversation, null, false);
    }

    private static void logInfo(String s)
    {
        Logger.log("INFO", (new StringBuffer()).append("ContactScreen: ").append(s).toString());
    }

    public ContactScreen(int i)
    {
        this(i, null, null, false);
    }

    public final void keyReleased(int i)
    {
        // Key codes outside 32 to 126, the printable ASCII range, go to the canvas as usual. A
        // printable key is not passed to super.
        if (i < 32 || i > 126)
        {
            super.keyReleased(i);
            return;
        }
        // On any screen type but 4, the first printable key opens the search panel through
        // setMode(1, true), which focuses the field on keypad devices. Later keys refocus the
        // field and reopen its native editor.
        if (screenType != 4)
        {
            if (!multiSelect)
            {
                setMode(1, !multiSelect);
                return;
            }
            if (searchField != null)
            {
                setFocusedItem(searchField);
                ((NativeTextField)searchField).onShow();
                return;
            }
        }
    }

    private ListComponent createList(Vector vector)
    {
        // The new list wraps the vector in a SelectionModel that also gets this screen.
        SelectionModel selectionmodel = new SelectionModel(this, vector);
        // Checks are re-applied only when a list existed before and search is off. Each match
        // toggles the item, so with selectedItems [A] and a vector [B, A] only A is toggled in the
        // new model. An item present twice in the vector is toggled twice.
        if (contactList != null && !multiSelect && selectedItems != null && !selectedItems.isEmpty())
        {
            for (int i = 0; i < selectedItems.size(); i++)
            {
                for (int j = 0; j < vector.size(); j++)
                {
                    Object obj2 = vector.elementAt(j);
                    Object obj = selectedItems.elementAt(i);
                    if (obj2.equals(obj))
                    {
                        selectionmodel.toggle(vector.elementAt(j));
                    }
                }

            }

        }
        ListComponent selectionlist = new ListComponent(selectionmodel);
        selectionlist.getStyle().caretColor = 0;
        // Each cell is 55 pixels high and 150 (0x96) wide; PickerItem renders cells from the same
        // selection model.
        selectionlist.setCellHeight(55);
        selectionlist.setCellWidth(0x96);
        selectionlist.setCellFactory(new PickerItem(this, selectionmodel));
        selectionlist.setLayout(0);
        selectionlist.revalidate();
        selectionlist.addActionListener(this);
        // Only screen type 6 gets a SelectionListener, which is handed this screen.
        if (screenType == 6)
        {
            selectionlist.addSelectionListener(new SelectionListener(this));
        }
        return selectionlist;
    }

    /**
     * Replaces the whole soft-key list each time, so adding or removing a command means changing
     * addCommands.
     */
    private void updateCommands()
    {
        Vector vector = new Vector();
        addCommands(vector);
        setCommandList(vector);
    }

    /**
     * Fills the given vector with the commands for the current state; Back is always appended
     * last.
     */
    private void addCommands(Vector vector)
    {
        // Full-touch participant mode gets Settings and one view command, labelled for the state
        // not yet shown: View all contacts while the filter is on, the other one while it is off.
        if (Viber.isFullTouchDevice() && participantMode)
        {
            vector.addElement(settingsCommand);
            if (showViberOnly)
            {
                vector.addElement(viewAllContactsCommand);
            } else
            {
                vector.addElement(viewViberOnlyCommand);
            }
        } else
        switch (screenType)
        {
        // Screen types 1 and 2 get Send, but only on devices that are not full-touch.
        case 1:
        case 2:
            if (!Viber.isFullTouchDevice())
            {
                vector.addElement(sendCommand);
            }
            break;

        // Screen type 4 offers Invite only with the filter on and not on full-touch devices.
        case 4:
            if (showViberOnly && !Viber.isFullTouchDevice())
            {
                vector.addElement(inviteCommand);
            }
            break;

        case 6:
            // Sets messageTitle as a side effect; helpers read it through getMessageTitle.
            messageTitle = localizer.getString("MESSAGE");
            vector.addElement(addParticipantCommand);
            // The keypad-only commands are added when search is off, or when a search field exists
            // but is not focused.
            if (!Viber.isFullTouchDevice() && (!multiSelect || searchField != null && !searchField.focused))
            {
                if (!Viber.isTouchScreenDevice())
                {
                    if (!vector.contains(messageCommand))
                    {
                        vector.addElement(messageCommand);
                    }
                    // When the focused contact's first registered number is the user's own, Select
                    // replaces Message, since a conversation with oneself is not offered.
                    if (contactList != null && contactList.getSelectedIndex() >= 0 && selector != null
                            && selector.isOwnNumber(((Contact)contactList.getSelectedItem()).getFirstRegisteredNumber()))
                    {
                        if (vector.contains(messageCommand))
                        {
                            vector.removeElement(messageCommand);
                        }
                        if (!Viber.isTouchScreenDevice() && !vector.contains(selectCommand))
                        {
                            vector.addElement(selectCommand);
                        }
                    }
                }
                // Removed first so that Add to contacts appears at most once.
                if (vector.contains(addToContactsCommand))
                {
                    vector.removeElement(addToContactsCommand);
                }
                // flag1 turns false only when the ContactManager cache holds a contact equal to
                // the focused one, and only then is Add to contacts offered. With no focus, a null
                // contact or an empty cache it stays true and nothing is added.
                if (contactList != null && contactList.getSelectedIndex() >= 0)
                {
                    boolean flag1 = true;
                    Contact contact1 = (Contact)contactList.getSelectedItem();
                    if (contact1 != null && ContactManager.getInstance().getCachedContacts() != null && ContactManager.getInstance().getCachedContacts().size() > 0)
                    {
                        for (int i = 0; i < ContactManager.getInstance().getCachedContacts().size(); i++)
                        {
                            if (ContactManager.getInstance().getCachedContacts().elementAt(i).equals(contact1))
                            {
                                flag1 = false;
                                break;
                            }
                        }

                    }
                    if (!flag1)
                    {
                        vector.addElement(addToContactsCommand);
                    }
                }
            }
            break;

        default:
            // On keypad devices the first branch below offers Add; otherwise Done is offered
            // (except on screen types 7 and 8) together with Select.
            if (!Viber.isTouchScreenDevice())
            {
                // On keypad devices, while text input mode 0 is active and a contact is
                // checked, Add replaces Done/Select.
                if (searchField != null && searchField.getMode() == 0 && NameInputForm.isChecked(searchField))
                {
                    vector.addElement(addCommand);
                } else
                {
                    if (screenType != 7 && screenType != 8)
                    {
                        vector.addElement(doneCommand);
                    }
                    vector.addElement(selectCommand);
                }
            } else
            if (multiSelect && searchField != null && NameInputForm.isShowingAll(searchField) && searchField.getMode() == 0 && ((TextEditField)searchField).getEditorContent().length() > 0)
            {
                vector.addElement(viewAllCommand);
            }
            // Adds Done for touch devices too; the contains check keeps the keypad branch's Done
            // from being added twice.
            if (screenType != 7 && screenType != 8 && !vector.contains(doneCommand))
            {
                vector.addElement(doneCommand);
            }
            break;
        }
        vector.addElement(backCommand);
    }

    /**
     * The first vector is listed. The second, when non-null, sets participantCount; it replaces
     * contacts only when it is also non-empty, so an empty vector resets the count to zero and
     * keeps the old contacts.
     */
    public final void showContacts(Vector vector, Vector vector1)
    {
        if (vector1 != null && vector1.size() != 0)
        {
            contacts = new Vector();
            contacts = vector1;
        }
        contactList = null;
        // The new list is appended to the list container; showList later replaces it in place with
        // replaceChild.
        contactList = createList(vector);
        listContainer.addChild(contactList);
        addGestureListener(rootContainer);
        // Laid out now: a screen that already knows its size gets no sizeChanged when shown.
        layoutItems();
        if (vector1 != null)
        {
            participantCount = vector1.size();
        }
        updateCommands();
        // Screen types 1 and 2 open straight into search mode, unless search is already active.
        if (!multiSelect && (screenType == 2 || screenType == 1))
        {
            setMode(1, true);
        }
        disableCategoryBar();
        updateTitle();
    }

    /**
     * Events that arrive after close are dropped. In full-touch participant mode each event
     * re-shows the category bar with index 1 selected.
     */
    protected final void notifyActionListeners()
    {
        if (canDismiss())
        {
            return;
        }
        super.notifyActionListeners();
        if (Viber.isFullTouchDevice() && participantMode)
        {
            CategoryBarManager.show(this);
            CategoryBarManager.select(1);
        }
    }

    public final void showEmpty()
    {
        // Screen types 1 and 2 turn the filter off so layoutContent picks the no-contacts text.
        // Example: type 2 sets the filter false, screenType becomes 4, and the label reads
        // NO_CONTACTS.
        switch (screenType)
        {
        case 1: // '\001'
        case 2: // '\002'
            showViberOnly = false;
            break;

        default:
            break;
        }
        screenType = 4;
        updateTitle();
        layoutContent();
        // The content panel is passed to addGestureListener only when the screen does not already
        // contain it.
        if (!containsItem(contentContainer))
        {
            addGestureListener(contentContainer);
        }
        updateCommands();
        disableCategoryBar();
    }

    /**
     * Returns the current screenType, which showEmpty and showList rewrite.
     */
    public final int getMode()
    {
        return screenType;
    }

    /**
     * Synchronized on this screen, which is a different lock from lock. The flag true means no
     * matches: the no-results label takes the list's place, and contactList keeps its old value.
     */
    public final synchronized void showList(Vector vector, boolean flag)
    {
        if (flag)
        {
            if (!listContainer.contains(noResultsLabel))
            {
                listContainer.replaceChild(contactList, noResultsLabel);
                return;
            }
        } else
        {
            ListComponent selectionlist = null;
            if (!vector.isEmpty())
            {
                // Copies the results into a new vector, so the model does not hold the caller's
                // vector.
                Vector vector1 = new Vector();
                int j = vector.size();
                for (int i = 0; i < j; i++)
                {
                    vector1.addElement(vector.elementAt(i));
                }

                selectionlist = createList(vector1);
                // Results arriving on the empty screen (type 4) switch to type 9, swap the empty
                // panel for the root container and open search mode. Other states swap the new
                // list in for the no-results label or the old list.
                if (screenType == 4)
                {
                    screenType = 9;
                    listContainer.clear();
                    listContainer.addChild(selectionlist);
                    replaceItem(contentContainer, rootContainer, null);
                    setMode(1, true);
                } else
                if (listContainer.contains(noResultsLabel))
                {
                    listContainer.replaceChild(noResultsLabel, selectionlist);
                } else
                {
                    listContainer.replaceChild(contactList, selectionlist);
                }
            } else
            {
                // No results at all means the empty state: screenType becomes 4, search closes,
                // and the empty panel replaces the root container, or is laid out again if the
                // root was not shown.
                screenType = 4;
                if (multiSelect)
                {
                    setMode(1, false);
                }
                if (containsItem(rootContainer))
                {
                    replaceItem(rootContainer, contentContainer, null);
                } else
                {
                    layoutContent();
                }
            }
            // Commands are rebuilt here only on keypad devices while search is off.
            if (!Viber.isFullTouchDevice() && !multiSelect)
            {
                updateCommands();
            }
            // contactList ends as the new list, or null when the results were empty, so callers
            // that read it must allow null.
            contactList = null;
            contactList = selectionlist;
        }
    }

    /**
     * Fills and spaces the empty-state panel. The flag is true when the filter is on and the
     * screen type is neither 1 nor 2; it picks the text and whether the invite button may show.
     */
    private void layoutContent()
    {
        boolean flag = false;
        int j = 0;
        if (showViberOnly && screenType != 1 && screenType != 2)
        {
            flag = true;
        }
        // The first call, on an empty panel, adds the label and image and sets the panel's height
        // to the screen height; later calls only change the text and add or remove the invite
        // button.
        if (contentContainer.children.size() == 0)
        {
            contentContainer.preferredHeight = ScreenUtils.getScreenHeight(this);
            if (flag)
            {
                emptyLabel.setText(localizer.getString("NO_VIBER_CONTACTS_YET"));
                if (!contentContainer.contains(emptyLabel))
                {
                    contentContainer.addChild(emptyLabel);
                }
                if (!contentContainer.contains(emptyImageItem))
                {
                    contentContainer.addChild(emptyImageItem);
                }
                // The invite button is made once, only on full touch with invites turned on in the
                // settings; its height j is counted in the centering below.
                if (inviteContactsButton == null && Viber.isFullTouchDevice() && AppContext.getInstance().getSettings().inviteEnabled)
                {
                    inviteContactsButton = new ActionWidget(localizer.getString("INVITE_CONTACTS"));
                    inviteContactsButton.addListener(this);
                    j = inviteContactsButton.prefHeight();
                    if (!contentContainer.contains(inviteContactsButton))
                    {
                        contentContainer.addChild(inviteContactsButton);
                    }
                }
            } else
            {
                emptyLabel.setText(localizer.getString("NO_CONTACTS"));
                if (!contentContainer.contains(emptyLabel))
                {
                    contentContainer.addChild(emptyLabel);
                }
                if (!contentContainer.contains(emptyImageItem))
                {
                    contentContainer.addChild(emptyImageItem);
                }
            }
        } else
        if (flag)
        {
            // On later calls the button is added back if it exists, and it is removed when the
            // filter is off.
            emptyLabel.setText(localizer.getString("NO_VIBER_CONTACTS_YET"));
            if (inviteContactsButton != null && Viber.isFullTouchDevice())
            {
                if (!contentContainer.contains(inviteContactsButton))
                {
                    contentContainer.addChild(inviteContactsButton);
                }
                j = inviteContactsButton.prefHeight();
            }
        } else
        {
            emptyLabel.setText(localizer.getString("NO_CONTACTS"));
            if (inviteContactsButton != null && Viber.isFullTouchDevice())
            {
                contentContainer.removeChild(inviteContactsButton);
            }
        }
        int k;
        int l;
        k = 0;
        // The icon's height enters the centering; large full-touch screens use the other icon and
        // its height instead.
        l = noContactsIcon.getHeight();
        emptyImageItem.image = noContactsIcon;
        if (Viber.isFullTouchDevice() && Viber.isLargeScreen())
        {
            l = noContactsIconFullTouch.getHeight();
            emptyImageItem.image = noContactsIconFullTouch;
        }
        int i1;
        // The free space is divided by 4 on full touch and by 2 on keypad devices.
        if (Viber.isFullTouchDevice())
        {
            i1 = 4;
        } else
        {
            i1 = 2;
        }
        if (null != emptyImageItem.image)
        {
            // Example: screen height 320, label 20, icon 100, no button, font 16 on a keypad
            // device gives (320 - 20 - 100 - 0 - 16) / 2 = 92 as the top inset. Math.max keeps the
            // inset at 0 when a small screen leaves no room.
            int i = ScreenUtils.getScreenHeight(this);
            int k1 = emptyLabel.prefHeight();
            int l1 = UpdatingBarPainter.getFontHeight();
            // Vertically centres the empty-state label and image in the free space.
            k = Math.max(0, (i - k1 - l - j - l1) / i1);
            emptyLabel.getStyle().setInsets(k, 0, 0, 0);
            emptyLabel.getStyle().setInset(1, k);
            emptyImageItem.getStyle().setInsets(k, 0, 0, 0);
        }
        // The invite button gets the same inset so it sits with the label and image.
        if (flag && inviteContactsButton != null)
        {
            inviteContactsButton.getStyle().setInset(1, k);
        }
        contentContainer.revalidate();
    }

    /**
     * Picks a title string, or builds a participant-counter header when none applies. Full touch
     * uses setTitle; keypad devices put a label in the secondary root.
     */
    private void updateTitle()
    {
        String s = null;
        // In participant mode the title is always CONTACTS; on keypad devices it falls through to
        // the secondary-root label below.
        if (participantMode)
        {
            s = localizer.getString("CONTACTS");
            if (Viber.isFullTouchDevice())
            {
                setTitle(s);
                return;
            }
        } else
        {
            switch (screenType)
            {
            case 5: // '\005'
            default:
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                s = localizer.getString("VIBER");
                break;

            case 6: // '\006'
                // Screen type 6 shows the list's item count, so a list must exist when this runs.
                s = (new StringBuffer()).append(contactList.getCount()).append(" ").append(localizer.getString("PARTICIPANTS")).toString();
                break;

            case 7: // '\007'
                s = localizer.getString("SELECT_A_CONTACT");
                break;

            case 8: // '\b'
                s = localizer.getString("SELECT_A_GROUP");
                break;
            }
        }
        // Screen type 5 and any type not listed above leave s null and get the counter header.
        // Example: participantCount 3 shows "3/15", 0 shows "Select", and exactly 15 turns the
        // counter red.
        if (s == null)
        {
            BaseWidget basewidget;
            if (participantCount > 0)
            {
                basewidget = new BaseWidget((new StringBuffer()).append("    ").append(participantCount).append("/15").toString());
            } else
            {
                basewidget = new BaseWidget("    Select");
            }
            BaseWidget basewidget1 = new BaseWidget(localizer.getString("PARTICIPANTS"));
            if (participantCount == 15)
            {
                basewidget.getStyle().foregroundColor = 0xff0000;
            } else
            {
                basewidget.getStyle().foregroundColor = 0;
            }
            Container container = new Container();
            ScreenManager.getInstance();
            new Dimension(((Canvas)ScreenManager.getCurrentScreen()).getWidth(), 30);
            basewidget1.getStyle().foregroundColor = 0x545454;
            ScreenManager.getInstance();
            // The participants label takes the screen width minus the counter's width and 10
            // pixels.
            basewidget1.setWidth(ScreenManager.getScreenWidth() - basewidget.prefWidth() - 10);
            container.getStyle().setBorder(BitmapFactory.createGradient(0x999999, 0xffffff, 0x999999, 0xededed));
            basewidget.getStyle().caretColor = 0;
            basewidget1.getStyle().caretColor = 0;
            if (!container.contains(basewidget))
            {
                container.insertChild(0, basewidget);
            }
            if (!container.contains(basewidget1))
            {
                container.insertChild(1, basewidget1);
            }
            container.getStyle().caretColor = 0;
            // The secondary root is cleared and rebuilt on every call, so the header never stacks.
            super.secondaryRoot.clear();
            super.secondaryRoot.getStyle().setMargin(0, 0, 0, 0);
            super.secondaryRoot.getStyle().setInsets(2, 0, 2, 0);
            if (!super.secondaryRoot.contains(container))
            {
                super.secondaryRoot.insertChild(0, container);
            }
            super.secondaryRoot.revalidate();
            return;
        }
        if (Viber.isFullTouchDevice())
        {
            setTitle(s);
            return;
        } else
        {
            Container container1 = super.secondaryRoot;
            container1.clear();
            container1.insertChild(3, new BaseWidget(s));
            container1.getStyle().caretColor = (byte)255;
            container1.revalidate();
            return;
        }
    }

    public final void onAction(ActionEvent event)
    {
        // A non-null source means a tap on the list or the invite button; a null source means a
        // soft-key command, matched by identity below.
        Component component = event.getSource();
        if (component != null)
        {
            if (component == contactList)
            {
                switch (screenType)
                {
                // Screen types 0 and 5 are check-list pickers.
                case 0:
                case 5:
                {
                    SelectionModel selectionmodel = (SelectionModel)contactList.getModel();
                    Contact contact = (Contact)selectionmodel.getItem(contactList.getSelectedIndex());
                    // An unknown contact not yet selected is first checked by the presenter on its
                    // first phone number. When the check passes, it moves from the unknown to the
                    // selected contacts, the list is rebuilt, the contact is checked in the new
                    // model and the search state is cleared. When it fails, nothing happens.
                    if (selector.isUnknownContact(contact) && !selectionmodel.isSelected(contact))
                    {
                        if (selector.checkNumber(contact.getPhoneNumbers()[0]))
                        {
                            selector.addSelectedContact(contact);
                            selector.removeUnknownContact(contact);
                            showList(selector.getContacts(screenType), false);
                            SelectionModel selectionmodel1 = (SelectionModel)contactList.getModel();
                            selectionmodel1.toggle(contact);
                            toggleSelected(contact, selectionmodel1.isSelected(contact));
                            ((TextEditField)searchField).setEditorContent("");
                            NameInputForm.setQuery(searchField, "");
                            NameInputForm.clearShowingAll(searchField, false);
                            NameInputForm.clearChecked(searchField, false);
                            updateCommands();
                            return;
                        }
                        break;
                    }
                    // Any registered number equal to the user's own shows an alert and blocks the
                    // toggle.
                    boolean flag = true;
                    if (screenType == 0 || screenType == 5)
                    {
                        Vector vector = contact.getRegisteredNumbers();
                        for (int i = 0; i < vector.size(); i++)
                        {
                            if (ContactManager.isSameNumber(((PhoneNumber)vector.elementAt(i)).getName(), ViberSettings.getInstance().getRegisteredPhoneNumber()))
                            {
                                showAlert("", localizer.getString("CANNOT_ADD_YOURSELF"));
                                flag = false;
                            }
                        }

                        // More than one registered number opens a number chooser whatever the
                        // own-number result, and the toggle below still runs when flag stayed
                        // true.
                        if (vector != null && vector.size() > 1)
                        {
                            chooseNumber(contact, vector);
                        }
                    }
                    if (flag)
                    {
                        SelectionModel selectionmodel2 = (SelectionModel)contactList.getModel();
                        selectionmodel2.toggle(contact);
                        toggleSelected(contact, selectionmodel2.isSelected(contact));
                    }
                    return;
                }

                case 1:
                    inviteContact((Contact)contactList.getSelectedItem());
                    return;

                // Screen type 6 refreshes the Add to contacts command first.
                case 6:
                    updateAddToContactsCommand();
                    if (contactList != null)
                    {
                        // The user's own entry, while the list (not the no-results label) is
                        // shown, opens the own-details view; a focused search field swallows the
                        // tap; any other contact opens a conversation.
                        if (selector.isOwnNumber(((Contact)contactList.getSelectedItem()).getFirstRegisteredNumber()) && noResultsLabel.parent == null)
                        {
                            selector.showOwnDetails();
                            return;
                        }
                        if (searchField != null && searchField.focused)
                        {
                            break;
                        }
                        Contact contact1 = (Contact)contactList.getSelectedItem();
                        if (contact1 != null)
                        {
                            selector.openConversationWith(contact1);
                        }
                        return;
                    }
                    break;

                // Screen types 7 and 8 hand the kept group and multiSelectAllowed to the presenter
                // with the chosen item.
                case 7:
                case 8:
                    if (contactList != null)
                    {
                        selector.openConversation(group, contactList.getSelectedItem(), multiSelectAllowed);
                        return;
                    }
                    break;

                case 9:
                {
                    Contact contact2 = (Contact)contactList.getSelectedItem();
                    if (contact2 != null)
                    {
                        // Screen type 9 compares only the first registered number with the user's
                        // own; a match shows an alert, anything else goes to the presenter with a
                        // null second argument.
                        if (!ContactManager.isSameNumber(contact2.getFirstRegisteredNumber(), ViberSettings.getInstance().getRegisteredPhoneNumber()))
                        {
                            selector.onContactSelected(contact2, null);
                            return;
                        }
                        showAlert("", localizer.getString("CANNOT_ADD_YOURSELF"));
                    }
                    break;
                }

                default:
                    break;
                }
                return;
            }
            // The invite button closes this screen and builds a new one of screen type 1.
            if (component == inviteContactsButton)
            {
                close();
                new ContactScreen(1);
                return;
            }
        } else
        if (event.getCommand() == selectCommand)
        {
            // Select is ignored while the no-results label shows.
            if (!listContainer.contains(noResultsLabel))
            {
                Contact contact3 = (Contact)contactList.getSelectedItem();
                if (screenType != 7 && screenType != 8)
                {
                    if (screenType == 6)
                    {
                        // For screen type 6 Select works like a list tap, but only while the
                        // search field is absent or unfocused.
                        if (contactList != null && (searchField == null || !searchField.focused))
                        {
                            if (selector.isOwnNumber(contact3.getFirstRegisteredNumber()) && noResultsLabel.parent == null)
                            {
                                selector.showOwnDetails();
                                return;
                            }
                            if (contact3 != null)
                            {
                                selector.openConversationWith(contact3);
                                return;
                            }
                        }
                    } else
                    {
                        Vector vector1;
                        // Other screen types choose a number when there are several, set the model
                        // index to the list's, toggle the contact and redraw the list.
                        if ((screenType == 0 || screenType == 5) && (vector1 = contact3.getRegisteredNumbers()) != null && vector1.size() > 1)
                        {
                            chooseNumber(contact3, vector1);
                        }
                        SelectionModel selectionmodel3 = (SelectionModel)contactList.getModel();
                        selectionmodel3.setSelectedIndex(contactList.getSelectedIndex());
                        selectionmodel3.toggle(contact3);
                        toggleSelected(contact3, selectionmodel3.isSelected(contact3));
                        contactList.refreshContent();
                    }
                } else
                if (contactList != null)
                {
                    selector.openConversation(group, contact3, multiSelectAllowed);
                    return;
                }
                return;
            }
        } else
        if (event.getCommand() == backCommand)
        {
            // Back with search text clears the search and reloads the full list (screen type 9 in
            // participant mode) and stays on the screen; the next Back leaves.
            if (searchField != null && ((TextEditField)searchField).getEditorContent().length() > 0)
            {
                ((TextEditField)searchField).setEditorContent("");
                setFocusedItem(null);
                if (Viber.isFullTouchDevice())
                {
                    multiSelect = false;
                } else
                {
                    setMode(1, false);
                }
                participantCount = 0;
                if (participantMode)
                {
                    showList(selector.getContacts(9), false);
                    return;
                }
                showList(selector.getContacts(screenType), false);
                return;
            }
            // Full-touch participant mode closes, sleeps 500 ms on the calling thread and builds
            // the main screen; every other case asks the presenter to close.
            if (Viber.isFullTouchDevice() && participantMode)
            {
                close();
                try
                {
                    Thread.sleep(500L);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
                new MainScreenView();
                return;
            }
            selector.closeScreen();
            return;
        } else
        if (event.getCommand() == sendCommand)
        {
            // Send acts only while search is unfocused, and only screen type 1 sends an invite.
            if (searchField == null || !searchField.focused)
            {
                if (screenType == 1)
                {
                    inviteContact((Contact)contactList.getSelectedItem());
                }
                if (screenType == 2)
                {
                    return;
                }
            }
        } else
        if (event.getCommand() == settingsCommand)
        {
            // Settings and Invite both close this screen, hide the category bar and build the next
            // screen.
            close();
            CategoryBarManager.hide();
            new MoreScreen();
            return;
        } else
        if (event.getCommand() == inviteCommand)
        {
            close();
            CategoryBarManager.hide();
            new ContactScreen(1);
            return;
        } else
        if (event.getCommand() == doneCommand)
        {
            // The checked items from the list's model go to the presenter together with
            // screenType; with none checked, or while the search field is focused, nothing
            // happens.
            if (searchField == null || !searchField.focused)
            {
                Vector vector2 = ((SelectionModel)contactList.getModel()).getSelectedItems();
                if (vector2 != null && vector2.size() != 0)
                {
                    selector.startConversation(vector2, screenType);
                }
                return;
            }
        } else
        if (event.getCommand() == messageCommand)
        {
            Contact contact4 = (Contact)contactList.getSelectedItem();
            selector.openConversationWith(contact4);
            return;
        } else
        if (event.getCommand() == addToContactsCommand)
        {
            // The focused contact's first phone number is stored for helpers, read through
            // getSelectedNumber, or null when nothing is focused or it has no number. setMode(2,
            // true) then shows the input field.
            if (contactList.getSelectedIndex() >= 0)
            {
                Contact contact5 = (Contact)contactList.getSelectedItem();
                if (contact5.getPhoneNumbers().length > 0)
                {
                    selectedNumber = contact5.getPhoneNumbers()[0];
                } else
                {
                    selectedNumber = null;
                }
            } else
            {
                selectedNumber = null;
            }
            setMode(2, true);
            return;
        } else
        if (event.getCommand() == addParticipantCommand)
        {
            selector.addParticipants();
            return;
        } else
        if (event.getCommand() == viewAllCommand)
        {
            // View all leaves search and reloads the full list for the current type.
            setMode(1, false);
            showList(selector.getContacts(screenType), false);
            return;
        } else
        if (event.getCommand() == viewViberOnlyCommand || event.getCommand() == viewAllContactsCommand)
        {
            // Flips the filter, asks the presenter to reload the matching contacts, focuses the
            // list and rebuilds the soft keys the same way updateCommands does.
            showViberOnly = !showViberOnly;
            if (showViberOnly)
            {
                selector.showViberContacts();
            } else
            {
                selector.showAllContacts();
            }
            setFocusedItem(contactList);
            Vector vector3 = new Vector();
            addCommands(vector3);
            setCommandList(vector3);
        }
    }

    /**
     * Does nothing for a null contact or one without phone numbers.
     */
    private void inviteContact(Contact contact)
    {
        if (contact != null)
        {
            String[] numbers = contact.getPhoneNumbers();
            Logger.log("INFO", (new StringBuffer()).append("numbers count = ").append(numbers.length).toString());
            if (numbers != null && numbers.length > 0)
            {
                // One number is invited straight away; several open a list screen, and
                // QueryListener receives the chosen number.
                if (numbers.length == 1)
                {
                    sendInvite(numbers[0]);
                    return;
                }
                Vector vector = new Vector(numbers.length);
                for (int i = 0; i < numbers.length; i++)
                {
                    vector.addElement(numbers[i]);
                }

                new SelectListScreen(this, localizer.getString("NUMBER_LABEL"), vector, new QueryListener(this));
            }
        }
    }

    private void sendInvite(String s)
    {
        if (s != null)
        {
            String s1 = localizer.getString("INVITE_MESSAGE_TEXT_NO_CALL");
            // Spaces in the message body are escaped for the SMS compose URL.
            StringBuffer stringbuffer = new StringBuffer();
            // Only spaces are escaped: a body of "Join me" becomes "Join%20me", and every other
            // character passes as it is.
            for (int i = 0; i < s1.length(); i++)
            {
                if (s1.charAt(i) == ' ')
                {
                    stringbuffer.append("%20");
                } else
                {
                    stringbuffer.append(s1.charAt(i));
                }
            }

            String s2 = stringbuffer.toString();
            // MIDlet.platformRequest is given the compose URL with the number and the body; a
            // ConnectionNotFoundException is only printed.
            String s3 = (new StringBuffer()).append("localapp://sms/compose?to=").append(s).append(";mode=direct;body=").append(s2).toString();
            try
            {
                ((MIDlet)Viber.getInstance()).platformRequest(s3);
            }
            catch (ConnectionNotFoundException connectionnotfoundexception)
            {
                connectionnotfoundexception.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog with Invite and Cancel; SaveCommandListener receives the contact and the
     * dialog.
     */
    public final void showContact(Contact contact)
    {
        CommandScreen commandscreen = new CommandScreen(null);
        commandscreen.setMessage(localizer.getString("NOT_REGISTERED_DIALOG_TEXT"));
        commandscreen.addCommand(new Command(localizer.getString("INVITE_BUTTON"), 4, 1));
        commandscreen.addCommand(new Command(localizer.getString("CANCEL"), 3, 1));
        commandscreen.setInputListener(new SaveCommandListener(this, contact, commandscreen));
        commandscreen.setBusy(true);
    }

    public final void showGroup(Contact contact)
    {
        CommandScreen commandscreen = new CommandScreen(null);
        // The message joins the contact's name and a localized note about multiple registered
        // numbers.
        commandscreen.setMessage((new StringBuffer()).append(contact.getName()).append(" ").append(localizer.getString("MULTIPLE_REGISTERED_NUMBERS")).toString());
        Vector vector = contact.getRegisteredNumbers();
        for (int i = 0; i < vector.size(); i++)
        {
            // One command per registered number, labelled with its toString and given its index as
            // priority; ItemCommandListener receives the same vector.
            commandscreen.addCommand(new Command(vector.elementAt(i).toString(), 4, i));
        }

        commandscreen.setInputListener(new ItemCommandListener(this, contact, vector, commandscreen));
        commandscreen.setBusy(true);
    }

    private void chooseNumber(Contact contact, Vector vector)
    {
        // Copies the numbers into a new vector for the list screen; ResultListener receives the
        // contact for the chosen number.
        Vector vector1 = new Vector(vector.size());
        for (int i = 0; i < vector.size(); i++)
        {
            vector1.addElement(vector.elementAt(i));
        }

        new SelectListScreen(this, localizer.getString("NUMBER_LABEL"), vector1, new ResultListener(this, contact));
    }

    /**
     * Mode 1 shows or hides the search panel; mode 2 shows or hides a single input field in the
     * bar's place; any other mode does nothing.
     */
    private void setMode(int i, boolean flag)
    {
        int j;
        // Full touch sizes from the display height, keypad from the screen height; the list gets
        // that height minus the field's height while a field shows.
        if (Viber.isFullTouchDevice())
        {
            j = ScreenUtils.getDisplayHeight();
        } else
        {
            j = ScreenUtils.getScreenHeight(this);
        }
        switch (i)
        {
        case 1:
            multiSelect = flag;
            if (flag)
            {
                // Any old field is deactivated before the new one, made with input mode 0, takes
                // its place.
                searchField = createSearchField(searchField, 0);
                selectedPanel.addChild(searchField);
                // Keypad width is the screen width minus the search icon; full-touch width is the
                // screen width minus twice inset 4. Example: screen 240 wide with that inset 8
                // gives 224.
                if (!Viber.isFullTouchDevice())
                {
                    TextEditField texteditfield1 = (TextEditField)searchField;
                    ScreenManager.getInstance();
                    texteditfield1.setWidthOverride(ScreenManager.getScreenWidth() - searchIconItem.prefWidth());
                    selectedPanel.addChild(searchIconItem);
                } else
                {
                    searchField.getStyle().setInsets(0, 0, 10, 0);
                    TextEditField texteditfield2 = (TextEditField)searchField;
                    ScreenManager.getInstance();
                    texteditfield2.setWidthOverride(ScreenManager.getScreenWidth() - 2 * searchField.getStyle().getInset(4));
                }
                // The selected panel takes the search bar's slot in the root container.
                rootContainer.replaceChild(searchBarContainer, selectedPanel);
                listContainer.preferredHeight = j - searchField.prefHeight();
                // Only keypad devices focus the field and open its native editor at once.
                if (!Viber.isFullTouchDevice())
                {
                    setFocusedItem(searchField);
                    ((NativeTextField)searchField).onShow();
                }
            } else
            {
                // Closing puts the search bar back, empties the panel and drops the field.
                rootContainer.replaceChild(selectedPanel, searchBarContainer);
                selectedPanel.clear();
                if (searchField != null)
                {
                    ((TextEditField)searchField).deactivate();
                }
                searchField = null;
                listContainer.preferredHeight = j;
            }
            listContainer.revalidate();
            return;

        case 2:
            if (flag)
            {
                // With the search panel active, the same field is reused: it switches to edit mode
                // 1, is emptied and replaces the panel directly.
                if (searchField != null && multiSelect)
                {
                    multiSelect = false;
                    searchField.setEditMode(1);
                    ((TextEditField)searchField).setEditorContent("");
                    selectedPanel.clear();
                    rootContainer.replaceChild(selectedPanel, searchField);
                } else
                {
                    // Otherwise a new field made with input mode 1 replaces the search bar.
                    searchField = createSearchField(searchField, 1);
                    rootContainer.replaceChild(searchBarContainer, searchField);
                }
                listContainer.preferredHeight = j - searchField.prefHeight();
                setFocusedItem(searchField);
            } else
            {
                // Hiding mode 2 restores the bar, reloads the list for the current type and
                // refreshes Add to contacts.
                rootContainer.replaceChild(searchField, searchBarContainer);
                if (searchField != null)
                {
                    ((TextEditField)searchField).deactivate();
                }
                searchField = null;
                listContainer.preferredHeight = j;
                showList(selector.getContacts(screenType), false);
                updateAddToContactsCommand();
            }
            listContainer.revalidate();
            break;

        default:
            break;
        }
    }

    /**
     * Tears the screen down; once released is set, canDismiss turns true and later events are
     * dropped.
     */
    public final void close()
    {
        super.close();
        Logger.log("INFO", "---------------------------- Contact screen release");
        synchronized (lock)
        {
            released = true;
        }
        // Detaches the command listener before the commands are nulled so no command can reach
        // onAction with null fields.
        clearCommandListener();
        // The loader task is told to stop through its running flag, and the references to it and
        // its thread are dropped.
        if (imageLoaderTask != null)
        {
            imageLoaderTask.running = false;
        }
        imageLoaderTask = null;
        imageLoaderThread = null;
        if (selector != null)
        {
            selector.close();
        }
        selector = null;
        localizer = null;
        selectedItems.removeAllElements();
        emptyLabel = null;
        noResultsLabel = null;
        emptyImageItem = null;
        contactList = null;
        groupIcon = null;
        viberBadge = null;
        noContactsIcon = null;
        noContactsIconFullTouch = null;
        // The static icons are nulled for every instance, so the next constructor loads them
        // again.
        selectedIcon = null;
        unselectedIcon = null;
        fullTouchSelectedIcon = null;
        fullTouchUnselectedIcon = null;
        contentContainer = null;
        rootContainer = null;
        listContainer = null;
        searchBarContainer = null;
        selectedPanel = null;
        group = null;
        searchIconItem = null;
        inviteContactsButton = null;
        sendCommand = null;
        doneCommand = null;
        settingsCommand = null;
        addCommand = null;
        backCommand = null;
        viewViberOnlyCommand = null;
        viewAllContactsCommand = null;
        addToContactsCommand = null;
        addParticipantCommand = null;
        // A ClearTask for this screen runs through the app's serial runner, with a log label and
        // an error text passed along.
        Viber.runSerially(new ClearTask(this), "ContactScreen.release()", "Unhandled Excpetion occured during run ContactScreen in callSerially thread.", this);
    }

    /**
     * Removes Add to contacts, then adds it back only when the focused contact equals an entry in
     * the ContactManager cache.
     */
    private void updateAddToContactsCommand()
    {
        try
        {
            // An exception from the removal is logged and ignored.
            removeCommand(addToContactsCommand);
        }
        catch (Exception exception)
        {
            Logger.log("INFO", "addToContactsCmd already exist");
        }
        if (contactList != null && contactList.getSelectedIndex() >= 0)
        {
            boolean flag = true;
            Contact contact = (Contact)contactList.getSelectedItem();
            if (contact != null && ContactManager.getInstance().getCachedContacts() != null && ContactManager.getInstance().getCachedContacts().size() > 0)
            {
                for (int i = 0; i < ContactManager.getInstance().getCachedContacts().size(); i++)
                {
                    if (ContactManager.getInstance().getCachedContacts().elementAt(i).equals(contact))
                    {
                        flag = false;
                        break;
                    }
                }

            }
            if (!flag)
            {
                addCommand(addToContactsCommand);
            }
        }
    }

    /**
     * Shows a dialog with the given title, message and an OK command; CancelListener receives the
     * dialog.
     */
    public final void showAlert(String s, String s1)
    {
        CommandScreen commandscreen = new CommandScreen(s);
        commandscreen.setMessage(s1);
        commandscreen.addCommand(new Command(localizer.getString("OK"), 4, 1));
        commandscreen.setCommandListener(new CancelListener(this, commandscreen));
        commandscreen.setBusy(true);
    }

    public final void refreshView()
    {
        // Redraws only when a list exists and has a selection.
        if (contactList != null && contactList.hasSelection())
        {
            contactList.refreshContent();
        }
    }

    /**
     * Returns true whenever the filter flag is off.
     */
    public final boolean isSearching()
    {
        return !showViberOnly;
    }

    /**
     * Keeps selectedItems a set: an item is added only when missing and now selected, and removed
     * only when present and now unselected.
     */
    private void toggleSelected(Object obj, boolean flag)
    {
        if (selectedItems.contains(obj))
        {
            if (!flag)
            {
                selectedItems.removeElement(obj);
            }
        } else
        if (flag)
        {
            selectedItems.addElement(obj);
            return;
        }
    }

    /**
     * When the screen is shown with the category bar hidden, an active search is cleared and
     * closed and the full list reloaded, then the bar is shown.
     */
    public final void showNotify()
    {
        if (ignoreShowNotify)
        {
            return;
        }
        // If the category bar is already visible, nothing changes.
        if (!CategoryBarManager.isVisible())
        {
            if (multiSelect)
            {
                setFocusedItem(null);
                ((TextEditField)searchField).setEditorContent("");
                if (Viber.isFullTouchDevice())
                {
                    multiSelect = false;
                } else
                {
                    setMode(1, false);
                }
                participantCount = 0;
                if (participantMode)
                {
                    showList(selector.getContacts(9), false);
                } else
                {
                    showList(selector.getContacts(screenType), false);
                }
            }
            CategoryBarManager.show(this);
        }
    }

    /**
     * Ignored after close. Keypad devices just pass the new size to the canvas.
     */
    protected final void sizeChanged(int i, int j)
    {
        if (canDismiss())
        {
            return;
        }
        if (Viber.isFullTouchDevice())
        {
            // On the empty screen (type 4) only the empty panel is laid out again and resized.
            if (screenType == 4)
            {
                if (contentContainer != null)
                {
                    layoutContent();
                    contentContainer.preferredHeight = j;
                }
                super.sizeChanged(i, j);
                return;
            }
            if (rootContainer != null)
            {
                rootContainer.preferredWidth = i;
            }
            if (selectedPanel != null)
            {
                selectedPanel.preferredWidth = i;
            }
            // The search field's width uses the same rule as setMode: the new width minus twice
            // inset 4.
            if (searchField != null)
            {
                ((TextEditField)searchField).setWidthOverride(i - 2 * searchField.getStyle().getInset(4));
            }
            if (searchBarContainer != null)
            {
                searchBarContainer.preferredWidth = i - 2 * searchBarContainer.getStyle().getInset(4);
            }
            if (rootContainer != null)
            {
                rootContainer.preferredHeight = j;
            }
            if (listContainer != null)
            {
                listContainer.preferredHeight = j;
            }
            // A full-touch resize clears ignoreShowNotify, so the next showNotify acts again.
            if (ignoreShowNotify)
            {
                ignoreShowNotify = false;
            }
        }
        super.sizeChanged(i, j);
    }

    /**
     * Deactivates the old field before replacing it; the int is passed to the NameInputForm as its
     * mode.
     */
    private NameInputForm createSearchField(NameInputForm nameinputform, int i)
    {
        if (nameinputform != null)
        {
            ((TextEditField)nameinputform).deactivate();
        }
        return new NameInputForm(this, i);
    }

    /**
     * Returns the cached scaled photo, or null after queueing a load request; the container is
     * stored in the request's data.
     */
    static Image loadContactPhoto(ContactScreen contactscreen, Container container, String s, int i, int j)
    {
        Record imagerequest = new Record();
        imagerequest.data = container;
        // The path is the photo directory, the name and "Photo.jpg" with every space removed.
        // Example: name "Ann Lee" gives "AnnLeePhoto.jpg".
        imagerequest.text = (new StringBuffer()).append(Storage.getPhotoDirectory()).append(s).append("Photo.jpg").toString();
        imagerequest.text = Utils.replaceAll(imagerequest.text, " ", "");
        imagerequest.width = i;
        imagerequest.height = j;
        // The cache key is the path followed by width and height: that path at 48 by 48 gives
        // "…AnnLeePhoto.jpg4848".
        ScaledImage cachedimage = (ScaledImage)GraphicsUtils.cache.get((new StringBuffer()).append(imagerequest.text).append(i).append(j).toString());
        boolean flag = false;
        if (cachedimage == null)
        {
            // Not cached yet: queue the request for the background loader.
            Enumeration enumeration = contactscreen.pendingImages.elements();
            // Only the path, ignoring case, is compared when looking for a queued duplicate; width
            // and height are not.
            while (enumeration.hasMoreElements())
            {
                Record pending = (Record)enumeration.nextElement();
                if (pending.text.equalsIgnoreCase(imagerequest.text))
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                contactscreen.pendingImages.addElement(imagerequest);
            }
            if (contactscreen.imageLoaderThread == null)
            {
                contactscreen.imageLoaderThread = new Thread(contactscreen.imageLoaderTask);
                // The photo loader starts once at priority 1, Thread.MIN_PRIORITY, so it yields to
                // the UI.
                contactscreen.imageLoaderThread.setPriority(1);
                contactscreen.imageLoaderThread.start();
            }
            // A null return means the photo is not cached yet and its load is queued.
            return null;
        }
        return cachedimage.image;
    }

    /**
     * Works like loadContactPhoto, but uses the given path as it is and starts the loader at
     * normal priority.
     */
    static Image loadImage(ContactScreen contactscreen, Container container, String s, int i, int j)
    {
        Record imagerequest = new Record();
        imagerequest.data = container;
        imagerequest.text = s;
        imagerequest.width = i;
        imagerequest.height = j;
        ScaledImage cachedimage = (ScaledImage)GraphicsUtils.cache.get((new StringBuffer()).append(imagerequest.text).append(i).append(j).toString());
        boolean flag = false;
        if (cachedimage == null)
        {
            Enumeration enumeration = contactscreen.pendingImages.elements();
            while (enumeration.hasMoreElements())
            {
                Record pending = (Record)enumeration.nextElement();
                if (pending.text.equalsIgnoreCase(imagerequest.text))
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                contactscreen.pendingImages.addElement(imagerequest);
            }
            if (contactscreen.imageLoaderThread == null)
            {
                contactscreen.imageLoaderThread = new Thread(contactscreen.imageLoaderTask);
                contactscreen.imageLoaderThread.start();
            }
            return null;
        }
        return cachedimage.image;
    }

    // Accessors used by the helper classes of this package

    static Localizer getStrings(ContactScreen screen)
    {
        // Static accessors from here on give the package's helper classes reach to private fields
        // and methods.
        return screen.localizer;
    }

    static NameInputForm getSearchField(ContactScreen screen)
    {
        return screen.searchField;
    }

    static void clearSearchField(ContactScreen screen, NameInputForm field)
    {
        // Replaces the search field with the given one, which may be null; no layout changes.
        screen.searchField = field;
    }

    static ListComponent getListComponent(ContactScreen screen)
    {
        return screen.contactList;
    }

    /** The contacts shown as already chosen, which cannot be unselected. */
    static Vector getLockedContacts(ContactScreen screen)
    {
        return screen.contacts;
    }

    static void clearContacts(ContactScreen screen, Vector locked)
    {
        // Replaces the contacts vector with the given one.
        screen.contacts = locked;
    }

    static Image getDefaultAvatar(ContactScreen screen)
    {
        return screen.defaultAvatar;
    }

    static void clearDefaultAvatar(ContactScreen screen, Image avatar)
    {
        screen.defaultAvatar = avatar;
    }

    static Image getGroupIcon(ContactScreen screen)
    {
        return screen.groupIcon;
    }

    static Image getViberBadge(ContactScreen screen)
    {
        return screen.viberBadge;
    }

    static Image getSelectedIcon()
    {
        return selectedIcon;
    }

    static Image getUnselectedIcon()
    {
        return unselectedIcon;
    }

    static Image getFullTouchSelectedIcon()
    {
        return fullTouchSelectedIcon;
    }

    static Image getFullTouchUnselectedIcon()
    {
        return fullTouchUnselectedIcon;
    }

    static int getBackgroundColor()
    {
        // Static, so it returns whatever the last constructor left in backgroundColor.
        return backgroundColor;
    }

    static String getMessageTitle(ContactScreen screen)
    {
        return screen.messageTitle;
    }

    static Command getMessageCommand(ContactScreen screen)
    {
        return screen.messageCommand;
    }

    static void setMessageCommand(ContactScreen screen, Command command)
    {
        screen.messageCommand = command;
    }

    static Command getSelectCommand(ContactScreen screen)
    {
        return screen.selectCommand;
    }

    static Command getViewAllCommand(ContactScreen screen)
    {
        return screen.viewAllCommand;
    }

    static Command getAddCommand(ContactScreen screen)
    {
        return screen.addCommand;
    }

    static String getSelectedNumber(ContactScreen screen)
    {
        return screen.selectedNumber;
    }

    static void refreshCommands(ContactScreen screen)
    {
        // Rebuilds the full soft-key list.
        screen.updateCommands();
    }

    static void addCommandList(ContactScreen screen, Vector commands)
    {
        screen.addCommands(commands);
    }

    static void setDefaultMode(ContactScreen screen, int mode, boolean show)
    {
        // Goes straight to setMode, with its layout changes.
        screen.setMode(mode, show);
    }

    static void setMultiSelect(ContactScreen screen, boolean multiSelect)
    {
        // Sets the flag alone, with no layout change.
        screen.multiSelect = multiSelect;
    }

    static void toggleSelectedStatic(ContactScreen screen, Object item, boolean selected)
    {
        screen.toggleSelected(item, selected);
    }

    static int getSelectionCount(ContactScreen screen)
    {
        return screen.participantCount;
    }

    static void incrementSelection(ContactScreen screen)
    {
        // Neither counter method checks bounds; the 15 limit only colours the title in
        // updateTitle.
        screen.participantCount++;
    }

    static void decrementSelection(ContactScreen screen)
    {
        screen.participantCount--;
    }

    static void refreshTitle(ContactScreen screen)
    {
        screen.updateTitle();
    }

    /** Keeps the commands of the focused participant current. */
    static void onSelectionMoved(ContactScreen screen)
    {
        screen.updateCommands();
    }

    static void showNumbersStatic(ContactScreen screen, Contact contact)
    {
        // Invites directly or opens the number chooser, as inviteContact does.
        screen.inviteContact(contact);
    }

    static void setIgnoreShowNotify(ContactScreen screen, boolean ignore)
    {
        screen.ignoreShowNotify = ignore;
    }

    static void sendInviteSms(ContactScreen screen, String number)
    {
        screen.sendInvite(number);
    }

    static void logInfo(ContactScreen screen, String text)
    {
        // The screen argument is not used.
        logInfo(text);
    }

    /**
     * The default avatar path is chosen once, at class load, by device kind, before any
     * constructor runs.
     */
    static 
    {
        String s;
        if (Viber.isFullTouchDevice())
        {
            s = "/img/full_touch/default_user_fulltouch.png";
        } else
        {
            s = "/img/default_user.png";
        }
        defaultAvatarPath = s;
    }

}
