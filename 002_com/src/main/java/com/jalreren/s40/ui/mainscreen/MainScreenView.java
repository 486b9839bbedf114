/*
 * Builds and runs the main conversations form, which has two layouts: an empty-state layout with a
 * caption and image, and a list layout with a search field that can be shown or hidden. The
 * constructor creates the presenter, and the presenter drives which layout is built through
 * initializeEmpty or initializeScreen. Each of these first frees the other layout's components and
 * then resets the commands. Typing, or the search command, swaps a placeholder for the search row.
 * Each changed query asks the presenter for matches, and updateConversationList swaps the list or
 * the no-results label in place. Commands and list selections come back through actionPerformed.
 */
package com.jalreren.s40.ui.mainscreen;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.MoreScreen;
import com.jalreren.s40.ui.UIHelper;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.ui.contacts.ContactScreen;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.io.IOException;
import java.util.Vector;

public class MainScreenView extends Form implements IMainScreenView, ActionListener {

    /**
     * Colours are 0xRRGGBB values for the empty-state text, the form background and the no-results
     * label background.
     */
    private static final int TEXT_COLOR_GREY = 0x778899;
    private static final int MAIN_SCREEN_BG_COLOR = 0xf8f8f8;
    private static final int LIST_ITEM_HIGHLIGHT = 0xadd8e6;
    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
    private List listWidget = null;
    private Label noMessages = null;
    /**
     * Created once per view and reused. It takes the list's place in messagesContainer whenever a
     * search returns nothing.
     */
    private final Label noResults = new Label(resBundle.getString("NO_RESULTS"));
    private Container mainContainer = null;
    private Container messagesContainer = null;
    private Container mainMessagesContainer = null;
    private Container emptyScreenContainer = null;
    private SearchEditField searchField = null;
    /**
     * Placeholder that keeps the search row's slot in mainContainer while search is hidden, so
     * replace can swap the two in either direction.
     */
    private final Container emptySearchField = new Container();
    private Container searchFieldContainer = null;
    private Command commandOpen = null;
    private Command commandExit = null;
    private Command commandSettings = null;
    private Command commandSubmenuCreate = null;
    private Command commandSubmenuDelete = null;
    private Command commandSubmenuSettings = null;
    private Command searchOpenCmd = null;
    /**
     * Records which layout is built; addCommands, release and keyReleased branch on it.
     */
    private boolean isEmptyScreen = false;
    private IMainScreenPresenter presenter;
    /**
     * True while searchFieldContainer, rather than the placeholder, sits in mainContainer.
     */
    private boolean isSearchActive = false;

    public MainScreenView() {
        Logger.print("== MainScreenView entered");
        initCommands();
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        // The presenter is assigned before initializePresenter runs, because any call back into
        // initializeEmpty or initializeScreen reads it through updateTitleText.
        presenter = new MainScreenPresenter(this);
        presenter.initializePresenter();
    }

    public void initializeEmpty() {
        // Clears the list layout and all form children first, so the two layouts never coexist.
        freeMemoryOfMainScreen();
        isEmptyScreen = true;

        emptyScreenContainer = new Container(new BorderLayout());
        emptyScreenContainer.setScrollable(false);

        updateTitleText();
        getStyle().setBgColor(MAIN_SCREEN_BG_COLOR);

        noMessages = new Label(resBundle.getString("MAIN_SCREEN_NO_MESSAGES"));
        noMessages.getStyle().setBgTransparency(0);
        noMessages.getStyle().setAlignment(Component.CENTER);
        noMessages.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_LARGE));
        noMessages.getStyle().setFgColor(TEXT_COLOR_GREY);
        noMessages.getStyle().setAlignment(Component.CENTER);


        Label icon = new Label();
        Image noMessagesImg = null;
        try {
            noMessagesImg = ViberApplicationManager.getInstance().getResourceManager().EMPTY_MAINSCREEN.getBmp();
            icon.setIcon(noMessagesImg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        icon.getStyle().setBgTransparency(0);
        icon.getStyle().setAlignment(Component.CENTER);

        emptyScreenContainer.addComponent(BorderLayout.NORTH, noMessages);
        emptyScreenContainer.addComponent(BorderLayout.CENTER, icon);
        addComponent(emptyScreenContainer);

        // Command set and listener are reapplied on each rebuild, because the set depends on
        // isEmptyScreen.
        addCommands();
        addCommandListener(this);

        revalidate();

        setTransitionInAnimator(CommonTransitions.createEmpty());
        setTransitionOutAnimator(CommonTransitions.createEmpty());

        // show is only called when this form is not already current, so a rebuild of the visible
        // screen just revalidates in place.
        if (!Display.getInstance().getCurrent().equals(this)) {
            show();
        }
    }

    public void initializeScreen(final Vector searchResults) {
        // Search always starts hidden after a rebuild; the placeholder is added instead of the
        // search row.
        freeMemoryOfEmptyScreen();
        isEmptyScreen = false;
        isSearchActive = false;

        mainContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        messagesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        mainMessagesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollable(false);
        mainMessagesContainer.setScrollable(false);
        // Only the inner messages container scrolls, so the search row below it stays fixed on
        // screen.
        messagesContainer.setScrollableY(true);

        updateTitleText();
        getStyle().setBgColor(MAIN_SCREEN_BG_COLOR);

        listWidget = initList(searchResults);

        noResults.getStyle().setAlignment(Component.CENTER);
        noResults.getStyle().setBgColor(LIST_ITEM_HIGHLIGHT);

        messagesContainer.addComponent(listWidget);
        mainMessagesContainer.addComponent(messagesContainer);
        mainContainer.addComponent(mainMessagesContainer);
        mainContainer.addComponent(emptySearchField);

        searchField = new SearchEditField(this);

        Label searchIconLbl = new Label();
        try {
            searchIconLbl.setIcon(Image.createImage("/img/search_icon.png"));
        } catch (IOException ex) {
            out("initializeScreen: " + ex);
        }

        searchFieldContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
        // The field takes the display width left after the icon, for example 240 - 20 = 220
        // pixels, so field and icon fill one row.
        searchField.setW(Display.getInstance().getDisplayWidth() - searchIconLbl.getPreferredW());
        searchFieldContainer.addComponent(searchField);
        searchFieldContainer.addComponent(searchIconLbl);

        addComponent(mainContainer);

        addCommands();
        addCommandListener(this);

        revalidate();

        if (!Display.getInstance().getCurrent().equals(this)) {
            show();
        }
    }

    private void out(final String message) {
        Logger.print("MainScreenView: " + message);
    }

    /**
     * Touch devices get no Open command; there a conversation opens through the list's own action
     * event. The empty layout offers only exit, create and settings.
     */
    private void addCommands() {
        Command[] cmds = null;
        if (screenIsEmpty()) {
            cmds = new Command[]{
                        commandExit, commandSubmenuCreate, commandSettings
                    };
        } else {
            if (Viber.isTouchScreenDevice()) {
                cmds = new Command[]{
                            commandExit, commandSubmenuCreate,
                            commandSubmenuSettings, commandSubmenuDelete,
                            searchOpenCmd
                        };
            } else {
                cmds = new Command[]{
                            commandExit, commandOpen,
                            commandSubmenuSettings, commandSubmenuDelete,
                            searchOpenCmd, commandSubmenuCreate
                        };
            }
        }
        changeCommands(cmds);
    }

    /**
     * Printable ASCII keys (32 to 126) on the list layout open the search on the first press, or
     * refocus the already open field on later presses. Every other key goes to the form's normal
     * handling.
     */
    public void keyReleased(int keyCode) {
        if (keyCode >= 32 && keyCode <= 126) {
            if (!isEmptyScreen) {
                if (!isSearchActive) {
                    updateSearch(true);
                    isSearchActive = true;
                } else {
                    if (searchField != null) {
                        setFocused(searchField);
                        searchField.ensureTextEditorIsFocused();
                    }
                }
            }
        } else {
            super.keyReleased(keyCode);
        }
    }

    public boolean screenIsEmpty() {
        return isEmptyScreen;
    }

    /**
     * Builds the alert but does not show it. The caller reads the CANCEL or OK command to decide
     * whether to delete.
     */
    public Alert buildDeleteConversationAlert() {
        Alert alert = new Alert(resBundle.getString("DELETE_CONVERSATION"));
        alert.setString(resBundle.getString("DELETE_CONVERSATION_MESSAGE"));
        javax.microedition.lcdui.Command cancelCmd = new javax.microedition.lcdui.Command(
                resBundle.getString("CANCEL"), javax.microedition.lcdui.Command.CANCEL, 1);
        javax.microedition.lcdui.Command deleteCmd = new javax.microedition.lcdui.Command(
                resBundle.getString("DELETE"), javax.microedition.lcdui.Command.OK, 1);
        alert.addCommand(cancelCmd);
        alert.addCommand(deleteCmd);
        return alert;
    }

    /**
     * Title and text both use the contact name; the caller handles the Close (CANCEL) and View
     * (OK) commands.
     */
    public Alert showContactJoinedDialog(String contactName) {
        Alert alert = new Alert(null);
        alert.setTitle(contactName);
        alert.setString(contactName + " "
                + resBundle.getString("CONTACT_HAS_JOINED_VIBER"));

        javax.microedition.lcdui.Command commandDialogClose = new javax.microedition.lcdui.Command(
                resBundle.getString("CLOSE"), javax.microedition.lcdui.Command.CANCEL, 1);
        javax.microedition.lcdui.Command commandDialogView = new javax.microedition.lcdui.Command(
                resBundle.getString("VIEW"), javax.microedition.lcdui.Command.OK, 1);
        alert.addCommand(commandDialogClose);
        alert.addCommand(commandDialogView);
        return alert;
    }

    public Alert showAddMemberAlert(ViberGroupContacts group, String phone) {
        // The contact name is looked up from the phone number and used as the alert title and as
        // the start of the text.
        L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
        String contName = ContactManager.getInstance().getContactNameByNumber(phone);
        Alert alert = new Alert(contName);

        alert.setString(contName + " " + resBundle.getString("ADD_YOU_TO_GROUP")
                + " " + group.getFullName());

        javax.microedition.lcdui.Command closeCmd = new javax.microedition.lcdui.Command(
                resBundle.getString("CLOSE"), javax.microedition.lcdui.Command.CANCEL, 1);
        javax.microedition.lcdui.Command viewCmd = new javax.microedition.lcdui.Command(
                resBundle.getString("VIEW"), javax.microedition.lcdui.Command.OK, 1);

        alert.addCommand(closeCmd);
        alert.addCommand(viewCmd);
        return alert;
    }

    /**
     * Static nested editor that reaches the owning view through mainScreen, so it can read its
     * containers and presenter.
     */
    private static class SearchEditField extends ViberTextEdit {

        /**
         * Last query that was searched; it starts empty so the first non-empty text triggers a
         * search.
         */
        private String prevText;
        final MainScreenView mainScreen;

        public SearchEditField(final MainScreenView view) {
            mainScreen = view;
            prevText = "";
        }

        public void inputAction(TextEditorProvider textEditor, int actions) {
            super.inputAction(textEditor, actions);

            // Any of the three lowest action bits counts as a content change; bit 8 is handled
            // separately below.
            if ((actions & 1) > 0
                    || (actions & 2) > 0
                    || (actions & 4) > 0) {

                // This exact content switches the app's debug mode and clears the field instead of
                // searching.
                if (getContent() != null && getContent().equals("75357")) {
                    ViberApplicationManager.getInstance().changeDebugMode();
                    setContent(null);
                } else {
                    try {
                        String text = getContent();
                        // Searching only when the text differs from prevText avoids repeat
                        // searches on events that leave the content unchanged.
                        if (!text.equals(prevText)) {
                            prevText = text;
                            updateList();
                        }
                    } catch (Exception ex) {
                    }
                }

            } else if ((actions & 8) > 0) {
                // move focus up out of the search field when there are results
                if (!mainScreen.messagesContainer.contains(mainScreen.noResults)) {
                    Form f = getComponentForm();
                    if (f != null) {
                        f.setFocused(getNextFocusUp());
                    }
                }
            }
        }

        public void actionPerformed(ActionEvent event) {
            // A key event code of 1 moves focus from the field to the component above it.
            if (event.getKeyEvent() == 1) {
                Form f = getComponentForm();
                if (f != null) {
                    f.setFocused(getNextFocusUp());
                }
            }
        }

        public int getPreferredH() {
            // Adds 5 pixels to the editor's height; updateSearch subtracts this height from the
            // list area.
            return super.getPreferredH() + 5;
        }

        private void updateList() {
            // Results come from the presenter for the stored query and replace the shown list.
            Vector newList = mainScreen.presenter.search(prevText);
            mainScreen.updateConversationList(newList);
        }
    }

    private void initCommands() {
        // Commands are created once per view and reused by each addCommands call; actionPerformed
        // matches them by identity.
        commandSettings = new Command(resBundle.getString("SETTINGS"),
                1, 1);

        commandOpen = new Command(resBundle.getString("MAIN_SCREEN_MENU_OPEN"),
                1, 1);

        commandExit = new Command(resBundle.getString("EXIT"),
                3, 1);

        commandSubmenuCreate = new Command(resBundle.getString("CREATE"),
                1, 1);

        searchOpenCmd = new Command(resBundle.getString("SEARCH_OPEN_CLOSE"),
                1, 0);

        commandSubmenuDelete = new Command(resBundle.getString("MAIN_SCREEN_MENU_DELETE"),
                1, 4);

        commandSubmenuSettings = new Command(resBundle.getString("SETTINGS"),
                1, 5);
    }

    private void updateTitleText() {
        // With 3 unread the title becomes the caption plus " (3)"; with 0 it is the bare caption.
        int unreadMessagesCount = presenter.getViberUnreadCountForTitle(isEmptyScreen);

        if (unreadMessagesCount == 0) {
            setNativeTitle(resBundle.getString("MAIN_SCREEN_CAPTION"));
        } else {
            setNativeTitle(resBundle.getString("MAIN_SCREEN_CAPTION")
                    + " (" + unreadMessagesCount + ")");
        }
    }

    /**
     * Also clears every form child through removeAll, so this runs before the list layout is
     * built.
     */
    public void freeMemoryOfEmptyScreen() {
        if (emptyScreenContainer != null) {
            emptyScreenContainer.removeAll();
            emptyScreenContainer = null;
        }
        if (noMessages != null) {
            noMessages = null;
        }
        removeAll();
    }

    public void freeMemoryOfMainScreen() {
        if (mainContainer != null) {
            mainContainer.removeAll();
            mainContainer = null;
        }
        if (mainMessagesContainer != null) {
            mainMessagesContainer.removeAll();
            mainMessagesContainer = null;
        }
        if (messagesContainer != null) {
            messagesContainer.removeAll();
            messagesContainer = null;
        }
        if (listWidget != null) {
            // The listener is removed so the discarded list no longer sends selections to this
            // view.
            listWidget.removeActionListener(this);
            listWidget = null;
        }
        searchField = null;
        searchFieldContainer = null;
        removeAll();
    }

    /**
     * Events that carry a component come from the list; all others are matched against the command
     * fields.
     */
    public void actionPerformed(ActionEvent event) {
        Component cmp = event.getComponent();
        if (cmp != null) {
            if (cmp == listWidget) {
                requestOpenConversation();
            }
        } else if (event.getCommand() == commandExit) {
            // The view releases its presenter and components before the application exits.
            release();
            Display.getInstance().exitApplication();
        } else if (event.getCommand() == commandOpen) {
            // Open and Delete are ignored while the search field has focus, so they act only on a
            // list selection.
            if (searchField == null || !searchField.hasFocus()) {
                requestOpenConversation();
            }
        } else if (event.getCommand() == commandSettings) {
            // The next screen is created before this view is released, and release drops the
            // presenter, so this view is not used again afterwards.
            new MoreScreen();
            release();
        } else if (event.getCommand() == commandSubmenuCreate) {
            new ContactScreen(0);
            release();
        } else if (event.getCommand() == commandSubmenuDelete) {
            if (searchField == null || !searchField.hasFocus()) {
                presenter.deleteConversation(listWidget.getSelectedIndex());
            }
        } else if (event.getCommand() == commandSubmenuSettings) {
            new MoreScreen();
            release();
        } else if (event.getCommand() == searchOpenCmd) {
            // Closing search clears the query and focus, and then restores the full unfiltered
            // list through updateSearch(false).
            if (isSearchActive) {
                setFocused(null);
                searchField.setContent("");
                isSearchActive = false;
                updateSearch(false);
            } else {
                updateSearch(true);
                isSearchActive = true;
            }
        }
    }

    /**
     * Shows or hides the search field.
     *
     * @param isActive whether the search field is shown
     */
    public void updateSearch(boolean isActive) {
        // Showing the search row shrinks the messages area by the field's height so both fit the
        // screen. Hiding it gives the area the full height again and reloads the results for an
        // empty query.
        if (isActive) {
            searchField.setContent("");
            mainContainer.replace(emptySearchField, searchFieldContainer, CommonTransitions.createEmpty());
            mainMessagesContainer.setPreferredH(UIHelper.getScreenHeight(this) - searchField.getPreferredH());
            setFocused(searchField);
            searchField.ensureTextEditorIsFocused();
        } else {
            mainContainer.replace(searchFieldContainer, emptySearchField, CommonTransitions.createEmpty());
            mainMessagesContainer.setPreferredH(UIHelper.getScreenHeight(this));
            updateConversationList(presenter.search(""));
        }

    }

    private void requestOpenConversation() {
        // A negative selected index means nothing is selected, so no conversation is opened.
        if ((listWidget != null) && (listWidget.getSelectedIndex() >= 0)) {
            presenter.openConversation(listWidget.getSelectedIndex());
        }
    }

    public void updateConversationList(final Vector searchResults) {
        // On no results the label replaces the list, but listWidget still refers to the old list.
        // The next non-empty result then replaces the label, and for any other non-empty result
        // the current list is replaced.
        if (searchResults.size() == 0) {
            if (!messagesContainer.contains(noResults))
                messagesContainer.replace(listWidget, noResults, CommonTransitions.createEmpty());
        } else {
            Logger.print("Founded and updating...");
            // A fresh List is built from the results rather than refilling the old one, and each
            // new list gets this view as its listener.
            List newList = initList(searchResults);
            if (messagesContainer.contains(noResults)) {
                messagesContainer.replace(noResults, newList, CommonTransitions.createEmpty());
            } else {
                messagesContainer.replace(listWidget, newList, CommonTransitions.createEmpty());
            }
            listWidget = newList;
            newList = null;
        }
        // The title is refreshed on each update so the unread count stays current.
        updateTitleText();
        revalidate();
    }

    private List initList(final Vector searchResults) {
        List list = new List(searchResults);
        // Each list draws its rows with MainScreenListRenderer and sends selections to this view's
        // actionPerformed.
        list.setRenderer(new MainScreenListRenderer());

        list.addActionListener(this);
        return list;
    }

    protected void onShowCompleted() {
        super.onShowCompleted();

        // The presenter is told the view is visible only when this form is still the current one
        // after its show finishes. Join notifications are checked on every completed show.
        if (Display.getInstance().getCurrent() == this) {
            presenter.updateOnVisible();
        }

        presenter.checkForJoinNotifications();
    }

    /**
     * Frees whichever layout is built, chosen by isEmptyScreen, and detaches the command listener.
     */
    public void release() {
        Logger.print("MainScreen Release");
        presenter.release();
        presenter = null;

        if (screenIsEmpty()) {
            freeMemoryOfEmptyScreen();
        } else {
            freeMemoryOfMainScreen();
        }
        removeCommandListener(this);
    }

    public void updateList() {
        // Repaints the current list in place, and only when it exists and is visible.
        if ((listWidget != null) && listWidget.isVisible()) {
            listWidget.repaint();
        }
    }
}
