/*
 * A canvas screen that shows either an empty-state layout or a list of conversations with a search
 * bar that can be shown or hidden. The constructor builds the commands and then creates a
 * presenter and calls its refresh. refresh() builds the empty layout and sets emptyMode;
 * setItems() builds the list layout and clears it. The emptyMode flag then decides the command
 * set, key handling and resize layout. Component and command events arrive in onAction, which
 * opens, deletes, searches or leaves the screen. After close() sets the released flag under
 * releaseLock, onAction, sizeChanged and notifyActionListeners return at once, because close()
 * nulls most fields.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.Viber;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.MoreScreen;
import com.jalreren.s40.screens.ScreenUtils;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.bubble.TextEditField;
import com.jalreren.s40.bubble.UpdatingBarPainter;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.b.a.textfield.NativeTextField;
import com.ui.screen.ActionEvent;
import com.ui.screen.BitmapFactory;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.ScreenManager;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registers itself as action, input and lifecycle listener, so the list, the create button and
 * every menu command report back to onAction and the focus callbacks.
 */
public final class MainScreenView extends ScreenCanvas implements ActionListener, InputListener, ScreenLifecycle, GalleryView
{
    private Localizer localizer;
    /**
     * Built by createList in setItems; null in empty mode, after refresh and after close.
     */
    private ListComponent conversationList;
    private BaseWidget noMessagesLabel;
    private BaseWidget noMessagesIcon;
    private ActionWidget createMessageButton;
    private BaseWidget noResultsLabel;
    private Container rootContainer;
    private Container listContainer;
    private Container emptyContainer;
    /**
     * Created only in setItems; refresh and close set it back to null, so every use checks for
     * null or runs only in list mode.
     */
    private SearchTextEditor searchField;
    /**
     * An empty container that holds the search bar's slot in rootContainer while search is hidden;
     * setSearchActive swaps it with searchBar.
     */
    private Container searchPlaceholder;
    private Container searchBar;
    private Command openCommand;
    private Command exitCommand;
    private Command settingsCommand;
    private Command createCommand;
    private Command deleteCommand;
    private Command menuSettingsCommand;
    private Command searchCommand;
    private UpdatingBarPainter updatingBarPainter;
    /**
     * True after refresh and false after setItems; it picks the command set in updateCommands,
     * whether printable keys open search, the sizeChanged branch and the isEmpty result.
     */
    private boolean emptyMode;
    private ListController presenter;
    /**
     * Kept apart from setSearchActive itself; each caller sets it next to the call so the toggle
     * in onAction knows which way to go.
     */
    private boolean searchActive;
    /**
     * Read once at construction, so the layout style does not change for the life of the screen.
     */
    private final boolean fullTouch;
    /**
     * Set through markIgnoreNextAction; on touch-screen devices it makes onAction skip the next
     * component action, and any component action clears it.
     */
    private boolean ignoreNextAction;
    private Image noMessagesLandscapeIcon;
    /**
     * Guards released, which close writes and canDismiss reads, possibly from different threads.
     */
    private final Object releaseLock;
    private boolean released;

    /**
     * Returns true once close has run; the flag is read under releaseLock so a write on another
     * thread is seen.
     */
    public final boolean canDismiss()
    {
        boolean flag;
        synchronized (releaseLock) {
            flag = released;
        }
        return flag;
    }

    /**
     * Commands are built before the presenter is created and refreshed, so a call back into
     * refresh or setItems finds them set when updateCommands runs.
     */
    public MainScreenView()
    {
        localizer = AppContext.getInstance().getLocalizer();
        conversationList = null;
        noMessagesLabel = null;
        noMessagesIcon = null;
        createMessageButton = null;
        noResultsLabel = new BaseWidget(localizer.getString("NO_RESULTS"));
        rootContainer = null;
        listContainer = null;
        emptyContainer = null;
        searchField = null;
        searchPlaceholder = new Container();
        searchBar = null;
        openCommand = null;
        exitCommand = null;
        settingsCommand = null;
        createCommand = null;
        deleteCommand = null;
        menuSettingsCommand = null;
        searchCommand = null;
        updatingBarPainter = null;
        emptyMode = false;
        searchActive = false;
        fullTouch = Viber.isFullTouchDevice();
        ignoreNextAction = false;
        noMessagesLandscapeIcon = null;
        releaseLock = new Object();
        released = false;
        Logger.log("INFO", "== MainScreenView entered");
        updatingBarPainter = new UpdatingBarPainter(this);
        settingsCommand = new Command(localizer.getString("SETTINGS"), Command.SCREEN, 1);
        openCommand = new Command(localizer.getString("MAIN_SCREEN_MENU_OPEN"), Command.SCREEN, 1);
        // Type 7 is the MIDP EXIT command type.
        exitCommand = new Command(localizer.getString("EXIT"), 7, 1);
        if(fullTouch)
        {
            Image image = null;
            try {
                // If loading fails, only the stack trace is printed and the create command is
                // built with a null image.
                image = Image.createImage("/img/full_touch/create_conv_icon_fulltouch.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
            createCommand = new IconLabeledCommand(localizer.getString("CREATE"), image, 4, 1);
        } else
        {
            createCommand = new Command(localizer.getString("CREATE"), Command.SCREEN, 1);
        }
        // Priority 0 puts search ahead of the other screen commands, which use 1 or higher.
        searchCommand = new Command(localizer.getString("SEARCH_FIELD_LABEL"), Command.SCREEN, 0);
        deleteCommand = new Command(localizer.getString("MAIN_SCREEN_MENU_DELETE"), Command.SCREEN, 4);
        menuSettingsCommand = new Command(localizer.getString("SETTINGS"), Command.SCREEN, 5);
        this.setTopOffset(0);
        presenter = new MainScreenPresenter(this);
        presenter.refresh();
    }

    /**
     * Rebuilds the screen as the empty state. It first drops the list layout and removes this view
     * as listener of the old list, so that list no longer calls back here.
     */
    public final synchronized void refresh()
    {
        if(rootContainer != null)
            rootContainer = null;
        if(listContainer != null)
            listContainer = null;
        if(conversationList != null)
        {
            conversationList.removeActionListener(this);
            conversationList.removeFocusListener(this);
            conversationList = null;
        }
        searchField = null;
        searchBar = null;
        super.root.clear();
        // Set before updateCommands runs so the empty-mode command set is chosen.
        emptyMode = true;
        if(fullTouch)
        {
            int pad1 = 0;
            int pad2 = 0;
            int pad3 = 0;
            emptyContainer = new Container(2);
            emptyContainer.setStretch(false);
            updateTitle(false);
            noMessagesLabel = new BaseWidget(localizer.getString("MAIN_SCREEN_NO_MESSAGES"));
            noMessagesLabel.getStyle().caretColor = (byte)0;
            noMessagesLabel.getStyle().align = 5;
            noMessagesLabel.getStyle().font = Font.getFont(0, 0, 16);
            noMessagesLabel.getStyle().align = 5;
            try {
                // The landscape icon is always loaded in full-touch mode so that sizeChanged can
                // switch to it on rotation without loading it again.
                noMessagesLandscapeIcon = Image.createImage("/img/full_touch/no_msg_icon_lm.png");
            } catch(Throwable t) {
                throw new RuntimeException(Logger.describeError(t, "MainScreenView", "initEmptyFT", "Unhandled Excepetion occured during create noMsgIconLandscape Image."));
            }
            noMessagesIcon = new BaseWidget();
            if(Viber.isPortrait()) {
                try {
                    Image bg = AppContext.getInstance().getIconSet().noMessageIcon.loadImage();
                    noMessagesIcon.image = bg;
                } catch(Throwable t) {
                    throw new RuntimeException(Logger.describeError(t, "MainScreenView", "initEmptyFT", "Unhandled Excepetion occured during create noMessagesImg Image."));
                }
            } else {
                noMessagesIcon.image = noMessagesLandscapeIcon;
            }
            noMessagesIcon.getStyle().caretColor = (byte)0;
            noMessagesIcon.getStyle().align = 5;
            createMessageButton = new ActionWidget(localizer.getString("CREATE_NEW_MSG"));
            Style newConvStyle = createMessageButton.getStyle();
            newConvStyle.align = 5;
            // One Style object serves as normal, selected and pressed style, so the button looks
            // the same in every state.
            createMessageButton.setSelectedStyle(newConvStyle);
            createMessageButton.setPressedStyle(newConvStyle);
            createMessageButton.setStyle(newConvStyle);
            // Registering this view makes the button the action source that onAction compares with
            // createMessageButton.
            createMessageButton.addListener(this);
            if(Viber.isPortrait()) {
                // Example with height 320, label 20, icon 100, button 30 and font 14:
                // (320-20-20-100-30-14)/3 = 45, so the margins are 20, 45 and 45. Math.max keeps
                // the margins at 0 when the widgets are taller than the screen. In landscape all
                // three stay 0.
                pad1 = 20;
                // Spread the remaining height evenly above the three widgets
                int free = Math.max(0, (ScreenUtils.getScreenHeight(this) - 20 - noMessagesLabel.prefHeight() - noMessagesIcon.prefHeight() - createMessageButton.prefHeight() - UpdatingBarPainter.getFontHeight()) / 3);
                pad2 = free;
                pad3 = free;
            }
            noMessagesLabel.getStyle().setMargin(pad1, 0, 0, 0);
            noMessagesIcon.getStyle().setMargin(pad2, 0, 0, 0);
            createMessageButton.getStyle().setMargin(pad3, 0, 0, 0);
            emptyContainer.insertChild(1, noMessagesLabel);
            emptyContainer.insertChild(0, noMessagesIcon);
            emptyContainer.insertChild(2, createMessageButton);
            this.addGestureListener(emptyContainer);
            updateCommands();
            super.setListener((CommandListener) this);
            super.layoutItems();
        } else
        {
            emptyContainer = new Container(2);
            emptyContainer.setStretch(false);
            updateTitle(false);

            getStyle().backgroundColor = 0x00F8F8F8;
            noMessagesLabel = new BaseWidget(localizer.getString("MAIN_SCREEN_NO_MESSAGES"));
            noMessagesLabel.getStyle().caretColor = (byte)0;
            noMessagesLabel.getStyle().align = 5;
            noMessagesLabel.getStyle().font = Font.getFont(0, 0, 16);
            noMessagesLabel.getStyle().foregroundColor = 0x00778899;
            noMessagesLabel.getStyle().align = 5;
            noMessagesIcon = new BaseWidget();
            try {
                Image bg = AppContext.getInstance().getIconSet().noMessageIcon.loadImage();
                noMessagesIcon.image = bg;
            } catch(Throwable t) {
                throw new RuntimeException(Logger.describeError(t, "MainScreenView", "initEmptyNonFT", "Unhandled Excepetion occured during create noMessagesImg Image."));
            }
            noMessagesIcon.getStyle().caretColor = (byte)0;
            noMessagesIcon.getStyle().align = 5;
            emptyContainer.insertChild(1, noMessagesLabel);
            emptyContainer.insertChild(0, noMessagesIcon);
            this.addGestureListener(emptyContainer);
            updateCommands();
            super.setListener((CommandListener) this);
            super.layoutItems();
        }
        // The category bar is disabled only when another screen is the one currently shown.
        if(ScreenManager.getInstance().getCurrentScreen() != this)
            disableCategoryBar();
    }

    /**
     * The base content is painted first, so the updating bar is drawn on top of the list.
     */
    protected final void paintContent(Graphics g)
    {
        super.paintContent(g);
        updatingBarPainter.drawUpdatingBar(g, this);
    }

    /**
     * Rebuilds the screen as the conversation list. It drops the empty-state widgets and builds
     * the list, the search field and the search bar, with the bar kept out of the tree until
     * search is turned on.
     */
    public final synchronized void setItems(Vector items)
    {
        if(emptyContainer != null)
            emptyContainer = null;
        if(noMessagesLabel != null)
            noMessagesLabel = null;
        if(noMessagesLandscapeIcon != null)
            noMessagesLandscapeIcon = null;
        super.root.clear();
        emptyMode = false;
        if(fullTouch)
        {
            rootContainer = new Container(0);
            listContainer = new Container(0);
            // The root stays invisible while its children are added and is made visible at the end
            // of the branch.
            rootContainer.visible = false;
            super.setPaused(false);
            listContainer.setStretch(false);
            updateTitle(false);
            conversationList = createList(items);
            noResultsLabel.getStyle().align = 5;
            noResultsLabel.getStyle().backgroundColor = 0xbebebe;
            noResultsLabel.getStyle().foregroundColor = 0xffffff;
            listContainer.addChild(conversationList);
            // On full touch the placeholder comes before the list, so the search bar opens above
            // it. The other branch adds it after the list, so there it opens below.
            rootContainer.addChild(searchPlaceholder);
            rootContainer.addChild(listContainer);
            searchField = new SearchTextEditor(this);
            searchBar = new Container(1);
            // The field takes the whole screen width here; the non-full-touch branch subtracts the
            // search icon width.
            searchField.setWidthOverride(ScreenManager.getInstance().getScreenWidth());
            searchField.getStyle().setMargin(5, 5, 10, 10);
            searchBar.addChild(searchField);
            rootContainer.visible = true;
            this.addGestureListener(rootContainer);
            updateCommands();
            super.setListener((CommandListener) this);
        } else
        {
            rootContainer = new Container(0);
            listContainer = new Container(0);
            try {
                Image newshadow = Image.createImage("/img/header_shadow.png");
                newshadow = GraphicsUtils.downscale(newshadow, ScreenManager.getInstance().getScreenWidth(), 6);
                BaseWidget shadow = new BaseWidget(newshadow);
                shadow.getStyle().setMargin(0, 0, 0, 0);
                shadow.getStyle().setPadding(0, 0, 0, 0);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            super.setPaused(false);
            listContainer.setStretch(false);
            updateTitle(false);

            getStyle().backgroundColor = 0x00F8F8F8;
            conversationList = createList(items);
            noResultsLabel.getStyle().align = 5;
            noResultsLabel.getStyle().backgroundColor = 0xbebebe;
            noResultsLabel.getStyle().foregroundColor = 0xffffff;
            listContainer.addChild(conversationList);
            rootContainer.addChild(listContainer);
            rootContainer.addChild(searchPlaceholder);
            searchField = new SearchTextEditor(this);
            BaseWidget searchIconLbl = new BaseWidget();
            try {
                Image bg = Image.createImage("/img/search_icon.png");
                searchIconLbl.image = bg;
            } catch(Throwable t) {
                // A missing icon (IOException) is only logged and the bar is built without an
                // image; any other failure is rethrown as a RuntimeException.
                String logMessage;
                if((t instanceof IOException)) {
                    logMessage = "initializeScreen: " + (IOException)t;
                    Logger.log("INFO", "MainScreenView: " + logMessage);
                } else {
                    throw new RuntimeException(Logger.describeError(t, "MainScreenView", "initScreenNonFT", "Unhandled Excepetion occured during create searchIconLbl Image."));
                }
            }
            searchBar = new Container(1);
            // With a 240 pixel screen and a 20 pixel icon, the field gets 220 pixels so the icon
            // fits beside it in the same row.
            searchField.setWidthOverride(ScreenManager.getInstance().getScreenWidth() - searchIconLbl.prefWidth());
            searchBar.addChild(searchField);
            searchBar.addChild(searchIconLbl);
            this.addGestureListener(rootContainer);
            updateCommands();
            super.setListener((CommandListener) this);
        }
        if(ScreenManager.getInstance().getCurrentScreen() != this)
            disableCategoryBar();
        // Without full touch, the secondary bar is fixed at 30 pixels high, fills the screen width
        // and gets a gradient background.
        if(!fullTouch)
        {
            super.secondaryRoot.preferredHeight = 30;
            super.secondaryRoot.getStyle().setMargin(0, 0, 0, 0);
            super.secondaryRoot.getStyle().setPadding(0, 0, 0, 0);
            super.overlay.setHeight(30);
            super.secondaryRoot.getStyle().setBackground(BitmapFactory.createGradient(0x999999, 0xffffff, 0x999999, 0xededed));
            super.secondaryRoot.preferredWidth = ScreenManager.getInstance().getScreenWidth();
        }
        super.secondaryRoot.getStyle().align = 5;
        super.overlay.getStyle().align = 5;
        super.secondaryRoot.revalidate();
    }

    /**
     * Chooses the menu by mode. Empty: exit, create and settings. List on touch screens: exit,
     * create, menu settings and search. List on other devices: open is added as well.
     * deleteCommand is never set here; onItemFocused adds it.
     */
    private void updateCommands()
    {
        Command cmds[] = null;
        if(emptyMode) {
            cmds = (new Command[] {
                    exitCommand, createCommand, settingsCommand
                    });
        } else {
            if(Viber.isTouchScreenDevice()) {
                cmds = (new Command[] {
                        exitCommand, createCommand, menuSettingsCommand, searchCommand
                        });
            } else {
                cmds = (new Command[] {
                        exitCommand, openCommand, menuSettingsCommand, searchCommand, createCommand
                        });
            }
        }
        setCommands(cmds);
    }

    /**
     * Printable ASCII keys (32 to 126) in list mode open the search field on the first press and
     * refocus it on later ones. In empty mode they are dropped. All other keys go to the base
     * class.
     */
    public final void keyReleased(int key)
    {
        // Printable characters open the search field
        if(key >= 32 && key <= 126) {
            if(!emptyMode)
                if(!searchActive) {
                    setSearchActive(true);
                    searchActive = true;
                } else
                if(searchField != null) {
                    setFocusedItem(searchField);
                    ((NativeTextField)searchField).startEditing();
                }
        } else {
            super.keyReleased(key);
        }
    }

    public final boolean isEmpty()
    {
        return emptyMode;
    }

    public final ListController getPresenter()
    {
        return presenter;
    }

    /**
     * Builds a delete confirmation. Key 0 gives the single-conversation text, 1 the group text,
     * and any other key leaves no message. The caller must attach the command listener.
     */
    public final CommandScreen createItem(int key) {
        final CommandScreen deleteAlert = new CommandScreen(localizer.getString("DELETE_CONVERSATION"));
        if(key == 0)
            deleteAlert.setMessage(localizer.getString("DELETE_SINGLE_CONVERSATION"));
        else if(key == 1)
            deleteAlert.setMessage(localizer.getString("DELETE_GROUP_CONVERSATION"));
        Command cancelCmd = new Command(localizer.getString("CANCEL"), Command.CANCEL, 1);
        Command deleteCmd = new Command(localizer.getString("DELETE"), Command.OK, 1);
        deleteAlert.addCommand(cancelCmd);
        deleteAlert.addCommand(deleteCmd);
        return deleteAlert;
    }

    /**
     * Builds a notice whose title is the contact name and whose message is the name followed by
     * the joined text, with Close and View commands for the caller to handle.
     */
    public final CommandScreen findItem(final String contactName)
    {
        final CommandScreen deleteAlert = new CommandScreen(null);
        deleteAlert.setTitle(contactName);
        deleteAlert.setMessage((new StringBuffer()).append(contactName).append(" ").append(localizer.getString("CONTACT_HAS_JOINED_VIBER_NON_CALL")).toString());
        Command closeCmd = new Command(localizer.getString("CLOSE"), Command.CANCEL, 1);
        Command viewCmd = new Command(localizer.getString("VIEW"), Command.OK, 1);
        deleteAlert.addCommand(closeCmd);
        deleteAlert.addCommand(viewCmd);
        return deleteAlert;
    }

    /**
     * The sender is first resolved to a display name, which is used as the title and at the start
     * of the message, for example "Name <added-you text> GroupName".
     */
    public final CommandScreen createItem( ContactGroup group, final String addedMemeberName)
    {
        Localizer strings = AppContext.getInstance().getLocalizer();
        String displayName = ContactManager.getInstance().resolveDisplayName(addedMemeberName, true);
        final CommandScreen deleteAlert = new CommandScreen(displayName);
        deleteAlert.setMessage((new StringBuffer()).append(displayName).append(" ").append(strings.getString("ADD_YOU_TO_GROUP")).append(" ").append(group.getName()).toString());
        Command closeCmd = new Command(strings.getString("CLOSE"), Command.CANCEL, 1);
        Command viewCmd = new Command(strings.getString("VIEW"), Command.OK, 1);
        deleteAlert.addCommand(closeCmd);
        deleteAlert.addCommand(viewCmd);
        return deleteAlert;
    }

    /**
     * Puts the given items into the existing list and shows noResultsLabel as needed, then resets
     * the cell factory, sets the title count from the results and lays out again. It needs the
     * list layout from setItems; in empty mode listContainer and conversationList are null.
     */
    public final synchronized void showResults(Vector items)
    {
        ScreenUtils.refreshItems(listContainer, conversationList, items, noResultsLabel);
        conversationList.setCellFactory(new PictureGallery(this));
        updateTitle(true);
        conversationList.refreshContent();
        this.layoutItems();
    }

    /**
     * The list model is returned as the list component, with this view as action and focus
     * listener; refresh and close remove both listeners again.
     */
    private ListComponent createList(Vector items) {
        ContactsListModel friendsModel = new ContactsListModel(this, items);
        friendsModel.setCellFactory(new PictureGallery(this));
        friendsModel.addActionListener(this);
        friendsModel.addFocusListener(this);
        return friendsModel;
    }

    /**
     * Builds the title from the presenter's count: 0 gives "  <caption>" and 5 gives "  <caption>
     * (5)", always with two leading spaces. resultsMode selects which count is taken.
     */
    private void updateTitle(boolean resultsMode)
    {
        int count = presenter.countItems(resultsMode);
        if(count == 0) {
            String title = (new StringBuffer()).append("  ").append(localizer.getString("MAIN_SCREEN_CAPTION")).toString();
            ((Displayable)this).setTitle(title);
        } else {
            String title = (new StringBuffer()).append("  ").append(localizer.getString("MAIN_SCREEN_CAPTION")).append(" (").append(count).append(")").toString();
            ((Displayable)this).setTitle(title);
        }
        super.secondaryRoot.getStyle().align = 5;
        super.overlay.getStyle().align = 5;
        super.secondaryRoot.revalidate();
    }

    /**
     * Handles both component actions and menu commands. A non-null source means a component
     * action, which is handled and then returns. Otherwise the command is compared by identity
     * against each field, so any command replaced in setSearchActive must be written back to its
     * field.
     */
    public final void onAction(ActionEvent actionEvent) {
        if(canDismiss())
            return;
        Component sourceComp = actionEvent.getSource();
        if(sourceComp != null) {
            // Non-touch devices always handle the action; on touch screens one action is skipped
            // while ignoreNextAction is set.
            if(!Viber.isTouchScreenDevice() || !ignoreNextAction) {
                if(sourceComp == conversationList) {
                    openSelected();
                } else if(sourceComp.equals(createMessageButton)) {
                    // Selects bar tab 1, releases this screen and opens the contact picker, the
                    // same steps as the create command.
                    CategoryBarManager.select(1);
                    close();
                    new ContactScreen(0);
                }
            }
            ignoreNextAction = false;
            return;
        }
        if(actionEvent.getCommand() == exitCommand) {
            final CommandScreen exitAlert = new CommandScreen(null);
            exitAlert.setMessage("Close application?");
            Command yesCmd = new Command(localizer.getString("YES"), Command.OK, 1);
            Command noCmd = new Command(localizer.getString("NO"), Command.CANCEL, 1);
            exitAlert.addCommand(yesCmd);
            exitAlert.addCommand(noCmd);

            // The listener is given yesCmd so it can tell the confirming command from the No
            // command.
            exitAlert.setCommandListener(new ExitCommandListener(this, exitAlert, yesCmd));

            exitAlert.setBusy(false);
            return;
        }
        if(actionEvent.getCommand() == openCommand) {
            // While the search field has focus, Open does nothing.
            if(searchField == null || !((Component)searchField).focused) {
                openSelected();
            }
            return;
        }
        if(actionEvent.getCommand() == settingsCommand) {
            new MoreScreen();
            close();
            CategoryBarManager.hide();
            return;
        }
        if(actionEvent.getCommand() == createCommand) {
            CategoryBarManager.select(1);
            close();
            new ContactScreen(0);
            return;
        }
        if(actionEvent.getCommand() == deleteCommand) {
            // Deletes the list's current selection through the presenter, but not while the search
            // field has focus or when no list exists.
            if(conversationList != null && (searchField == null || !((Component)searchField).focused)) {
                presenter.removeItem(conversationList.getSelectedIndex());
            }
            return;
        }
        if(actionEvent.getCommand() == menuSettingsCommand) {
            new MoreScreen();
            close();
            CategoryBarManager.hide();
            return;
        }
        if(actionEvent.getCommand() == searchCommand) {
            if(searchActive) {
                // Focus is cleared before the bar is removed from the layout.
                this.setFocusedItem(null);
                searchActive = false;
                setSearchActive(false);
            } else {
                setSearchActive(true);
                searchActive = true;
            }
            return;
        }
    }

    // Swaps the search bar in or out and relabels the search command
    private void setSearchActive(boolean activate) {
        if(activate) {
            ((TextEditField)searchField).setText("");
            rootContainer.replaceChild(searchPlaceholder, searchBar);
            listContainer.preferredHeight = ScreenUtils.getScreenHeight(this) - searchField.prefHeight();
            setFocusedItem(searchField);
            ((NativeTextField)searchField).startEditing();
            // replaceLabel returns a command that is stored back into searchCommand so the
            // identity check in onAction still matches.
            searchCommand = IconLabeledCommand.replaceLabel(searchCommand, localizer.getString("SEARCH_CLOSE"), this);
        } else {
            ((TextEditField)searchField).setText("");
            rootContainer.replaceChild(searchBar, searchPlaceholder);
            listContainer.preferredHeight = ScreenUtils.getScreenHeight(this);
            showResults(presenter.search(""));
            searchCommand = IconLabeledCommand.replaceLabel(searchCommand, localizer.getString("SEARCH_FIELD_LABEL"), this);
        }
        // On full touch the command is removed and added again so the new label is shown.
        if(fullTouch) {
            super.removeCommand(searchCommand);
            super.addCommand(searchCommand);
        }
    }

    /**
     * A selected index below 0 means nothing is selected, and then the presenter is not called.
     */
    private void openSelected() {
        if(conversationList != null && conversationList.getSelectedIndex() >= 0) {
            presenter.setSelection(conversationList.getSelectedIndex());
        }
    }

    /**
     * Returns at once after close. The presenter is reset only while this screen is shown, but it
     * is disposed every time; on full-touch devices the category bar is then shown with tab 0
     * selected.
     */
    protected final void notifyActionListeners()
    {
        if(canDismiss())
            return;
        super.notifyActionListeners();
        if(presenter != null) {
            if(ScreenManager.getInstance().getCurrentScreen() == this)
                presenter.reset();
            presenter.dispose();
            ignoreNextAction = false;
            if(Viber.isFullTouchDevice()) {
                CategoryBarManager.show(this);
                CategoryBarManager.select(0);
            }
        }
    }

    /**
     * After the released flag is set, canDismiss makes onAction, sizeChanged and
     * notifyActionListeners return early, so the nulled fields are not touched.
     */
    public final void close() {
        // The base close runs first, and released is set before any field is nulled so that
        // callbacks already in flight see canDismiss and return.
        super.close();
        Logger.log("INFO","MainScreen Release");
        synchronized(releaseLock) {
            released = true;
        }
        // The presenter is closed while it is still referenced; it is nulled further down.
        if(this.presenter != null) {
            presenter.close();
        }
        if(this.conversationList != null) {
            this.conversationList.removeActionListener(this);
            this.conversationList.removeFocusListener(this);
        }
        clearCommandListener();
        localizer = null;
        conversationList = null;
        noMessagesLabel = null;
        noMessagesIcon = null;
        createMessageButton = null;
        noResultsLabel = null;
        rootContainer = null;
        listContainer = null;
        emptyContainer = null;
        searchField = null;
        searchPlaceholder = null;
        searchBar = null;
        presenter = null;
        noMessagesLandscapeIcon = null;
        openCommand = null;
        exitCommand = null;
        settingsCommand = null;
        createCommand = null;
        deleteCommand = null;
        menuSettingsCommand = null;
        searchCommand = null;
        noMessagesLandscapeIcon = null;
        // Queues ClearSelectionTask with this screen on the serial runner; the two strings are the
        // task name and the error message that the runner uses.
        Viber.runSerially(new ClearSelectionTask(this), "MainScreenView.release()", "Unhandled Excpetion occured during run MainScreenView in callSerially thread.", this);
    }

    /**
     * Refreshes the list only when one exists and is displayed; otherwise it does nothing.
     */
    public final void dispose() {
        if(this.conversationList != null && conversationList.isDisplayed()) {
            conversationList.refreshContent();
        }
    }

    /**
     * On full touch in list mode, resizes the root, list and search field to the new size, keeping
     * room for the field while search is open: height 320 with a 40 pixel field leaves 280 for the
     * list. In empty mode it picks the icon by orientation and recomputes the margins with the
     * refresh formula from the new height. In every case it ends with the base sizeChanged.
     */
    protected final void sizeChanged(int w, int h) {
        if(canDismiss())
            return;
        if(fullTouch) {
            if(!emptyMode) {
                if(rootContainer != null) {
                    int searchHeight = 0;
                    if(searchActive && searchField != null)
                        searchHeight = searchField.prefHeight();
                    rootContainer.preferredWidth = w;
                    if(listContainer != null)
                        listContainer.preferredWidth = w;
                    if(searchField != null)
                        ((Component)searchField).setWidth(w);
                    if(conversationList != null)
                        ((PictureGallery)conversationList.getCellFactory()).setHeight(w);
                    rootContainer.preferredHeight = h;
                    if(listContainer != null)
                        listContainer.preferredHeight = h - searchHeight;
                }
            } else {
                Image noMsgsImg = null;
                int pad1 = 0;
                int pad2 = 0;
                int pad3 = 0;
                try {
                    if(Viber.isPortrait())
                        noMsgsImg = AppContext.getInstance().getIconSet().noMessageIcon.loadImage();
                    else
                        noMsgsImg = noMessagesLandscapeIcon;
                    if(noMessagesIcon != null) {
                        noMessagesIcon.image = noMsgsImg;
                    }
                }
                catch(Throwable t) {
                    throw new RuntimeException(Logger.describeError(t, "MainScreenView", "sizeChanged", "Unhandled Excepetion occured during create noMsgsIcon Image."));
                }
                if(noMessagesLabel != null && noMessagesIcon != null && createMessageButton != null) {
                    if(Viber.isPortrait()) {
                        pad1 = 20;
                        pad2 = pad3 = Math.max(0, (h - 20 - noMessagesLabel.prefHeight() - noMessagesIcon.prefHeight() - createMessageButton.prefHeight() - UpdatingBarPainter.getFontHeight()) / 3);
                    }
                    noMessagesLabel.getStyle().setMargin(1, pad1);
                    noMessagesIcon.getStyle().setMargin(1, pad2);
                    createMessageButton.getStyle().setMargin(1, pad3);
                }
            }
        }
        super.sizeChanged(w, h);
    }

    /**
     * On non-touch devices, Delete appears only while the list has focus and is removed again by
     * onItemUnfocused.
     */
    public final void onItemFocused(Component comp)
    {
        if(!Viber.isTouchScreenDevice() && comp.equals(conversationList))
            addCommand(deleteCommand);
    }

    public final void onItemUnfocused(Component comp)
    {
        if(!Viber.isTouchScreenDevice() && comp.equals(conversationList))
            removeCommand(deleteCommand);
    }

    // Accessors used by the helper classes of this package
    static boolean markIgnoreNextAction(MainScreenView view, boolean value)
    {
        view.ignoreNextAction = true;
        return true;
    }

    static Localizer localizerOf(MainScreenView view)
    {
        return view.localizer;
    }

    static ListController presenterOf(MainScreenView view)
    {
        return view.presenter;
    }

    /**
     * Sets the view's updatingBarPainter to null and returns null.
     */
    static UpdatingBarPainter clearUpdatingBarPainter(MainScreenView view, UpdatingBarPainter painter)
    {
        view.updatingBarPainter = null;
        return null;
    }

    static Container listContainerOf(MainScreenView view)
    {
        return view.listContainer;
    }

    static BaseWidget noResultsLabelOf(MainScreenView view)
    {
        return view.noResultsLabel;
    }
}
