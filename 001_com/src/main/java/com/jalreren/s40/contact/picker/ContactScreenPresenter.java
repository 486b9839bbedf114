/*
 * Drives the contact picker screen: it loads the contact lists from the contact manager once,
 * fills the view according to a display mode, filters contacts for search queries, and turns
 * selections into one-to-one conversations, new groups or additions to an existing group. Work
 * that may block, creating a group or checking a number, runs on GroupCreatorThread or
 * NumberCheckerThread while a waiting screen is shown. Screen switches are handed to runSerially
 * through ConversationOpener, CloseContactScreenRunnable and DismissWaitingRunnable. Those helpers
 * reach private state through the static accessors at the end. The constructor registers two
 * listeners that only close() removes.
 */
package com.jalreren.s40.contact.picker;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.HistoryProvider;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ContactListener;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.sync.ViberContact;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.OptionsScreen;
import com.jalreren.s40.screens.WaitingScreen;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Utils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ContactScreenPresenter implements ScreenLifecycle, ContactScreenPresenterApi {
    
    private ContactScreenView view;
    private ContactManager contactManager;

    /**
     * These three lists are read from the contact manager in the constructor and are never
     * reassigned afterwards.
     */
    private Vector allContacts;
    private Vector viberContacts;
    /**
     * Holds the groups returned by getGroups(); it is the list shown and searched in mode 8.
     */
    private Vector recentContacts;
    /**
     * This is the shared result of every search. filterContacts and the mode 1/2 branch of
     * searchContacts clear and refill this one instance, so callers always get the same Vector
     * back.
     */
    private Vector filteredContacts = new Vector();
    /**
     * Maps each contact of the list last shown to its lowercased name split into words.
     * buildSearchKeys rebuilds it whenever the shown list changes, and it is null until the first
     * build.
     */
    private Hashtable searchKeys = null;
    private Vector favorites;
    /**
     * Set only in mode 6: the conversation's group members with SelfContact at index 0.
     */
    private Vector groupMembers = null;
    /**
     * Holds the contacts added through addSelectedContact, without duplicates; getContacts puts
     * them ahead of viberContacts in modes 0 and 5.
     */
    private Vector selectedContacts = null;
    /**
     * Holds contacts created from numeric queries that matched nothing; isUnknownContact and
     * removeUnknownContact consult it.
     */
    private Vector unknownContacts = null;
    private Conversation conversation = null;
    private ContactListener contactListener = null;
    private HistoryProvider eventSource = null;
    private NumberCheckListener numberCheckListener = null;
    /**
     * NumberCheckerThread writes this through setChecking, and checkNumber resets and returns it.
     */
    private boolean checkNumberResult = false;
    private Localizer resources = AppContext.getInstance().getLocalizer();
    private ViberSettings settings = ViberSettings.getInstance();
    /**
     * The list last chosen by showAllContacts or showViberContacts, starting as viberContacts;
     * getContacts returns it for mode 9.
     */
    private Vector currentList = null;
    /**
     * Guards disposed, which close() sets and canDismiss reads.
     */
    private Object lock = new Object();
    private boolean disposed = false;

    /**
     * Returns true only once close() has run.
     */
    public final boolean canDismiss() {
        synchronized (lock) {
            return disposed;
        }
    }

    /**
     * Creates new ContactScreenPresenter and fills the view according to the display mode.
     * @param view Screen that shows the contacts
     * @param mode Screen display mode
     * @param conversation Conversation the screen was opened from, may be null
     */
    public ContactScreenPresenter(ContactScreenView view, int mode, Conversation conversation) {
        this.conversation = conversation;
        this.view = view;
        this.contactManager = ContactManager.getInstance();
        this.allContacts = contactManager.getContactList(0);
        this.viberContacts = contactManager.getContactList(1);
        this.favorites = contactManager.getContactList(2);
        currentList = viberContacts;
        recentContacts = contactManager.getGroups();

        // Both listeners stay registered until close(). ContactsEventsAdapter goes on the contact
        // manager and NumberCheckListener on the settings history provider.
        this.contactListener = new ContactsEventsAdapter(this);
        this.numberCheckListener = new NumberCheckListener(this);
        this.eventSource = Utils.getSettings();
        this.eventSource.addListener(numberCheckListener);
        ContactManager.getInstance().addListener(contactListener);
        // Each mode picks the list to show and builds the search keys from that same list, so name
        // search matches what is on screen. A null or empty list shows the empty state instead.
        switch (mode) {
            case 1:
            case 2:
                if (favorites == null || favorites.isEmpty()) {
                    view.showEmpty();
                } else {
                    buildSearchKeys(favorites);
                    view.showContacts(favorites, null);
                }
                break;
            case 4:
                view.showEmpty();
                break;
            case 5:
                // Only a group conversation (type 1) is handled; for anything else the view is
                // left unfilled. The current members are passed as the selected list so they show
                // as marked among the contacts.
                if (conversation != null && conversation.getType() == 1) {
                    Vector contacts = new Vector();
                    ContactGroup cg = contactManager.getGroup(conversation.getKey());
                    contacts = cg.getMembers();
                    this.buildSearchKeys(viberContacts);
                    view.showContacts(viberContacts, contacts);
                }
                break;

            case 6:
                if (conversation != null && conversation.getType() == 1) {
                    // SelfContact is inserted at index 0 so the user heads the member list. The
                    // insert goes into the Vector that getMembers returned.
                    SelfContact self = new SelfContact(this);
                    groupMembers = new Vector();
                    ContactGroup cg = contactManager.getGroup(conversation.getKey());
                    groupMembers = cg.getMembers();
                    groupMembers.insertElementAt(self, 0);
                    this.buildSearchKeys(groupMembers);
                    view.showContacts(groupMembers, null);
                }
                break;
            case 8:
                if (recentContacts == null || recentContacts.isEmpty()) {
                    view.showEmpty();
                } else {
                    buildSearchKeys(recentContacts);
                    view.showContacts(recentContacts, null);
                }
                break;
            default:
                if (viberContacts == null || viberContacts.isEmpty()) {
                    view.showEmpty();
                } else {
                    buildSearchKeys(viberContacts);
                    // When the screen was opened from a conversation, that conversation's contact
                    // is passed as already added so it shows as selected.
                    Vector alreadyAddedContacts = null;
                    if (conversation != null) {
                        alreadyAddedContacts = new Vector();
                        alreadyAddedContacts.addElement(contactManager.getContact(conversation.getKey()));
                    }
                    view.showContacts(viberContacts, alreadyAddedContacts);
                }
                break;

        }
    }

    /**
     * Adds selected contact manually to the the contact list.
     * @param contact
     */
    public final void addSelectedContact(Contact contact) {
        // The contact is cached in the contact manager and also kept in selectedContacts, so
        // getContacts can list it ahead of the synced contacts before any sync happens.
        contactManager.addCachedContact((ViberContact) contact);

        if (selectedContacts == null) {
            selectedContacts = new Vector();
        }

        if (!selectedContacts.contains(contact)) {
            selectedContacts.addElement(contact);
        }
    }

    public final boolean isOwnNumber(String number) {
        return ContactManager.isSameNumber(ViberSettings.getInstance().getRegisteredPhoneNumber(), number);
    }

    public final void startConversation(Vector contacts, int source) {

        // Each contact contributes its lookup key, or its first registered number when it has no
        // lookup key. A lookup key wins even when a number exists.
        int size = contacts.size();
        Vector phones = new Vector(size);

        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = (Contact) contacts.elementAt(i);
            if (contact.getLookupKey() != null) {
                phones.addElement(contact.getLookupKey());
            } else {
                phones.addElement(contact.getFirstRegisteredNumber());
            }
        }
        //in case of adding new contacts to an existing conversation
        if (source == 5) {
            // This branch needs the screen to have been opened with a conversation, because that
            // conversation's key names the group the members join.
            String groupId = conversation.getKey();
            if (phones != null && phones.size() != 0) {
                for (int i = 0; i < phones.size(); i++) {
                    ContactManager.getInstance().addGroupMember(groupId, (String) phones.elementAt(i));
                }
            }
            openConversationScreen(conversation);
        } else {
            // Outside mode 5 the open conversation's key joins the list. For example, two contacts
            // picked with a conversation open give three entries and start GroupCreatorThread, and
            // even one picked contact gives two entries and a new group.
            if (conversation != null) {
                phones.addElement(conversation.getKey());
            }

            if (phones.size() > 1) {
                Localizer resources = AppContext.getInstance().getLocalizer();
                // The thread is started before the waiting screen is shown; GroupCreatorThread
                // dismisses that screen once the group exists.
                new GroupCreatorThread(this, phones).start();
                WaitingScreen.show(resources.getString("PROCESSING"));
            } else {
                // Exactly one entry opens a one-to-one conversation (type 0). With no contacts and
                // no conversation, elementAt(0) throws.
                String contact = (String) phones.elementAt(0);
                openConversationScreen(Conversation.of(contact, 0));
            }
        }
    }

    public final boolean isUnknownContact(Contact contact) {
        if (unknownContacts == null) {
            return false;
        }
        return unknownContacts.contains(contact);
    }

    /**
     * A contact opens by its first registered number as type 0, and a group by its group id as
     * type 1. The conversation screen is created and this view closed only when a message is
     * given.
     */
    public final void openConversation(Message message, Object o, boolean activateScreen) {
        String number = null;
        int type = 0;

        if (o instanceof Contact) {
            Contact contact = (Contact) o;
            if (contact != null) {
                number = contact.getFirstRegisteredNumber();
                type = 0;
            }
        } else if (o instanceof ContactGroup) {
            ContactGroup group = (ContactGroup) o;
            if (group != null) {
                number = group.getGroupId();
                type = 1;
            }
        }

        if (number != null) {
            Conversation conv = Conversation.of(number, type);
            if (conv != null) {
                if (message != null) {
                    new ConversationScreen(message, conv, activateScreen);
                    view.close();
                }
            }
        }
    }

    /**
     * This view is not closed here. ConversationReadyListener closes it on the conversation
     * screen's first action event.
     */
    public final void openConversationWith(Contact contact) {
        if (contact != null) {
            Conversation conv = Conversation.of(contact.getFirstRegisteredNumber(), 0);
            CategoryBarManager.hide();

            ConversationScreen screen = new ConversationScreen(conv, true);
            ScreenCanvas sc = (ScreenCanvas) screen;
            sc.addActionListener(new ConversationReadyListener(this, screen));
        }
    }

    /**
     * Every conversation switch in this class funnels through here. ConversationOpener closes this
     * view and shows the conversation, and runSerially receives a label and error text for
     * failures.
     */
    private void openConversationScreen(Conversation conv) {
        Viber.runSerially(new ConversationOpener(this, conv), "onConverastionReady()", "Unhandled Excpetion occured during run ConversationScreen in callSerially thread.", this);
    }


    /**
     * Displays an alert for each failed contact and clears the list in ViberApiImpl.
     * @param contacts A list of contact phone numbers that cannot be added to the group
     */
    public final void reportFailedContacts(String[] contacts) {
        // Each number gets its own CommandScreen with a Close command, and CloseCommandListener
        // disposes that screen when Close is chosen.
        for (int i = 0, length = contacts.length; i < length; i++) {
            final String number = contacts[i];
            String name = ContactManager.getInstance().getDisplayName(number);
            final ContactScreenPresenter presenter = this;
            Localizer loc = AppContext.getInstance().getLocalizer();
            name = ContactManager.getInstance().getDisplayName(name);
            CommandScreen cs = new CommandScreen(name);
            cs.setMessage("Contacts Not Added. " + name + " cannot be added to a group conversation.");
            Command close = new Command(loc.getString("CLOSE"), Command.SCREEN, 1);
            cs.addCommand(close);
            cs.setInputListener(new CloseCommandListener(presenter, close, cs));
            cs.setBusy(true);
        }

        // The not-found list is cleared only after every number has its screen.
        ViberApiImpl.getInstance().clearNotFoundMembers();
    }

    public final void showAllContacts() {
        // Switching lists updates currentList and rebuilds the search keys, so mode 9 and name
        // matching follow the list now shown.
        currentList = allContacts;
        buildSearchKeys(allContacts);
        view.showList(allContacts, false);
    }

    public final void showViberContacts() {
        currentList = viberContacts;
        buildSearchKeys(viberContacts);
        view.showList(viberContacts, false);
    }

    public final void removeUnknownContact(Contact contact) {
        if (unknownContacts != null) {
            if (unknownContacts.contains(contact)) {
                unknownContacts.removeElement(contact);
            }
        }
    }

    /**
     * In modes 0 and 5, the selected contacts are joined ahead of viberContacts into a new Vector,
     * and search keys are rebuilt for it so those contacts can be found by name. The result is
     * null when the chosen list is null, and a mode without a case gets an empty Vector.
     */
    public final Vector getContacts(int mode) {
        Vector list = null;
        switch (mode) {
            case 0:
            case 5:
                if (selectedContacts == null) {
                    list = viberContacts;
                    break;
                }
                list = joinLists(viberContacts, selectedContacts);
                buildSearchKeys(list);
                break;
            case 7:
                list = viberContacts;
                break;
            case 1:
            case 2:
                list = favorites;
                break;
            case 6:
                list = groupMembers;
                break;
            case 8:
                list = recentContacts;
                break;
            case 9:
                list = currentList;
                break;
            default:
                list = new Vector();
                break;

        }
        return list;
    }

    // Elements of list2 come first, followed by those of list1.
    private Vector joinLists(Vector list1, Vector list2) {
        // Duplicates are kept, so a contact present in both lists appears twice.
        Vector list = new Vector();

        if (list2 != null) {
            for (int i = 0; i < list2.size(); i++) {
                list.addElement(list2.elementAt(i));
            }
        }

        if (list1 != null) {
            for (int i = 0; i < list1.size(); i++) {
                list.addElement(list1.elementAt(i));
            }
        }

        return list;
    }

    private void buildSearchKeys(Vector data) {
        // Replaces the whole map, so afterwards only contacts of data can match by name. Each
        // element must be a Contact with a non-null name, which is lowercased and split on spaces
        // into its word list.
        searchKeys = new Hashtable(data.size());

        for (int i = 0; i < data.size(); i++) {
            Contact contact = (Contact) data.elementAt(i);
            String key = contact.getName().toLowerCase();
            String[] words = Utils.splitToArray(key, " ");
            searchKeys.put(contact, words);
        }
    }

    /**
     * The check runs asynchronously. The result is reset to false here and set later by
     * NumberCheckerThread, so the value returned is whatever the field holds when this method
     * returns.
     */
    public final boolean checkNumber(String number) {
        checkNumberResult = false;
        // The user's own number is rejected with an alert, and no check is started.
        if (ContactManager.isSameNumber(number, settings.getRegisteredPhoneNumber())) {
            view.showAlert("", resources.getString("CANNOT_ADD_YOURSELF"));
        } else {
            new NumberCheckerThread(this, number).start();
            WaitingScreen.show(resources.getString("CHECKING_NUMBER"));
        }

        return checkNumberResult;
    }

    /**
     * Runs on NumberCheckerThread. The finally block queues dismissal of the waiting screen
     * whether isRegisteredGroup returns or throws, and a thrown exception still propagates to the
     * thread.
     */
    private boolean verifyNumber(String number) {
        boolean verified = false;
        try {
            verified = contactManager.isRegisteredGroup(number);
            Logger.log("INFO", new Boolean(verified).toString());
        } finally {
            Viber.runSerially(new DismissWaitingRunnable(this), "processCheckNumber()", "Unhandled Excpetion occured during run WaitingScreen.dismissWaitingDialog() in callSerially thread.", this);
        }
        // A number that fails the check gets an alert and false, which NumberCheckerThread stores
        // through setChecking.
        if (!verified) {

            view.showAlert(resources.getString("NOT_A_VIBER_NUMBER"), resources.getString("NOT_A_VIBER_NUMBER_TEXT"));
            return false;
        }
        return true;
    }

    public final Vector searchContacts(String query, int mode) {
        // While the view is in search mode, the query runs over allContacts whatever the mode;
        // filterContacts turns that mode on for an unmatched numeric query.
        if (view.isSearching()) {
            filterContacts(allContacts, query);
        } else {
            switch (mode) {
                case 0:
                case 5:
                    filterContacts(getContacts(mode), query);
                    break;
                // Modes 1 and 2 match names and numbers here but get no unknown-contact handling.
                // Modes without a case leave filteredContacts as the previous search left it.
                case 1:
                case 2:
                    Vector contacts = getContacts(mode);
                    if (contacts != null) {
                        filteredContacts.removeAllElements();
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact contact = (Contact) contacts.elementAt(i);
                            if (matchesName(query, contact)) {
                                filteredContacts.addElement(contact);
                            } else {
                                if (matchesNumber(query, contact)) {
                                    filteredContacts.addElement(contact);
                                }
                            }
                        }
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    filterContacts(getContacts(mode), query);
                    break;
            }
        }
        return filteredContacts;
    }

    /**
     * A name match is tried first, and number matching is skipped when the view mode is 8 or 4. A
     * null list leaves both filteredContacts and the search mode untouched.
     */
    private void filterContacts(Vector contacts, String query) {
        if (contacts != null) {
            filteredContacts.removeAllElements();
            boolean nothingFound = true;
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = (Contact) contacts.elementAt(i);
                if (matchesName(query, contact)) {
                    nothingFound = false;
                    filteredContacts.addElement(contact);
                    view.setSearching(false);
                } else {
                    if (view.getMode() != 8 && view.getMode() != 4) {
                        if (matchesNumber(query, contact)) {
                            nothingFound = false;
                            filteredContacts.addElement(contact);
                            view.setSearching(false);
                        }
                    }
                }
            }

            // Example: in mode 0 the query '+12345' matches no contact. It becomes a new contact,
            // recorded once in unknownContacts and shown as the only result, and search mode turns
            // on, so the next search runs over allContacts.
            if ((view.getMode() == 0 || view.getMode() == 5) && nothingFound) //number is not found
            {
                // a numeric query without matches is offered as an unknown contact
                if (isNumeric(query)) {
                    view.setSearching(true);
                    Contact contact = ContactManager.createContact(query);
                    if (unknownContacts == null) {
                        unknownContacts = new Vector();
                    }
                    if (!unknownContacts.contains(contact)) {
                        unknownContacts.addElement(contact);
                    }
                    filteredContacts.addElement(contact);
                } else {
                    view.setSearching(false);
                }
            } else {
                view.setSearching(false);
            }
        }
    }

    /**
     * A leading '+' is skipped and every other character must be a digit. '+123' and '42' pass,
     * while '1+2', '12a' and '' fail. A lone '+' passes because no character gets checked.
     */
    private boolean isNumeric(String query) {
        boolean digit = true;
        char[] chars = query.toCharArray();
        if (chars.length == 0) {
            return false;
        }
        for (int i = 0; i < chars.length; i++) {
            if (i != 0 || chars[0] != '+') {
                if (!Character.isDigit(chars[i])) {
                    digit = false;
                    break;
                }
            }
        }
        return digit;
    }

    /**
     * An empty query matches every contact. Otherwise each query word must be a prefix of some
     * word of the contact's name, in any order, and more query words than name words fails.
     * Example: 'sm jo' matches 'John Smith', but 'jo sm x' fails with three words against two.
     * buildSearchKeys must have run before a non-empty query arrives, and a contact missing from
     * searchKeys never matches.
     */
    private boolean matchesName(String query, Contact contact) {
        if (query == null || query.length() == 0) {
            return true;
        }
        if (contact == null) {
            return false;
        }

        query = query.toLowerCase();
        String[] search = Utils.splitToArray(query, " ");
        String[] parts = (String[]) searchKeys.get(contact);
        if (search == null || parts == null) {
            return false;
        }
        if (search.length <= 0 || parts.length <= 0
                || search.length > parts.length) {
            return false;
        }
        boolean matches = false;
        for (int i = 0; i < search.length; i++) {
            matches = false;
            for (int j = 0; j < parts.length; j++) {
                if (parts[j].startsWith(search[i])) {
                    matches = true;
                    break;  //matches word
                }
            }
            if (!matches) {
                break;  //does not match subquery for current word
            }
        }
        return matches;
    }

    /**
     * The view mode picks which numbers are compared: unregistered ones in modes 1 and 2,
     * registered ones in modes 0, 3, 5, 6 and 7, and none otherwise. The raw query is tested as a
     * prefix of each number's name with no normalisation.
     */
    private boolean matchesNumber(String query, Contact contact) {
        if (query == null || query.length() == 0) {
            return true;
        }
        int mode = view.getMode();
        boolean matches = false;

        switch (mode) {
            case 1:
            case 2:
                Vector numbers = contact.getUnregisteredNumbers();
                if (numbers != null && numbers.size() != 0) {
                    for (int i = 0; i < numbers.size(); i++) {
                        PhoneNumber number = (PhoneNumber) numbers.elementAt(i);
                        String num = number.getName();
                        if (num.startsWith(query)) {
                            matches = true;
                            break;
                        }
                    }
                }
                break;
            case 0:
            case 3:
            case 5:
            case 6:
            case 7:
                Vector registeredNumbers = contact.getRegisteredNumbers();
                if (registeredNumbers != null && registeredNumbers.size() != 0) {
                    for (int i = 0; i < registeredNumbers.size(); i++) {
                        PhoneNumber number = (PhoneNumber) registeredNumbers.elementAt(i);
                        String num = number.getName();
                        if (num.startsWith(query)) {
                            matches = true;
                            break;  //matches word
                        }
                    }
                }
                break;
        }

        return matches;
    }

    /**
     * A screen opened from a conversation returns to it. Otherwise CloseContactScreenRunnable
     * closes the view and opens the main screen.
     */
    public final void closeScreen() {
        if (conversation != null) {
            openConversationScreen(conversation);
        } else {
            Viber.runSerially(new CloseContactScreenRunnable(this), "closeContactScreen()", "Unhandled Excpetion occured during run MainScreenView in callSerially thread.", this);
        }
    }

    /**
     * Does nothing without a conversation; otherwise it opens the options screen for that
     * conversation and closes this view.
     */
    public final void showOwnDetails() {
        if (conversation != null) {
            new OptionsScreen(1, conversation);
            view.close();
            CategoryBarManager.hide();
        }
    }

    /**
     * Opens a new picker in mode 5 for the same conversation; startConversation in that picker
     * adds the chosen contacts to the group.
     */
    public final void addParticipants() {
        new ContactScreen(5, conversation);
        view.close();
        CategoryBarManager.hide();
    }

    /**
     * Must be called when the screen goes away. It marks the presenter disposed for canDismiss and
     * unregisters both listeners added in the constructor.
     */
    public final void close() {
        synchronized (lock) {
            disposed = true;
        }
        ContactManager.getInstance().removeListener(contactListener);
        eventSource.removeListener(numberCheckListener);
    }

    /**
     * An explicit number opens that conversation directly. Otherwise a contact with no registered
     * number shows its details, one with exactly one number opens a conversation, and one with
     * several shows its number list through showGroup.
     */
    public final void onContactSelected(Contact contact, String phoneNumber) {
        Vector registeredNumbers = contact.getRegisteredNumbers();
        if (phoneNumber != null) {
            openConversationWithNumber(phoneNumber);
        } else {
            if (registeredNumbers == null || registeredNumbers.size() == 0) {
                view.showContact(contact);
            } else {
                if (registeredNumbers.size() == 1) {
                    String number = contact.getFirstRegisteredNumber();
                    openConversationWithNumber(number);
                } else {
                    view.showGroup(contact);
                }
            }
        }
    }

    private void openConversationWithNumber(String number) {
        final Conversation conv = Conversation.of(number, 0);
        openConversationScreen(conv);
    }

    /**
     * These package-level accessors let the helper classes reach the private fields and methods of
     * a given presenter.
     */
    static ViberSettings getSettings(ContactScreenPresenter presenter) {
        return presenter.settings;
    }

    static ContactManager getContactManager(ContactScreenPresenter presenter) {
        return presenter.contactManager;
    }

    static void openConversationFor(ContactScreenPresenter presenter, Conversation conv) {
        presenter.openConversationScreen(conv);
    }

    static ContactScreenView getView(ContactScreenPresenter presenter) {
        return presenter.view;
    }

    /**
     * Stores the value that checkNumber returns and passes it through unchanged.
     */
    static boolean setChecking(ContactScreenPresenter presenter, boolean result) {
        presenter.checkNumberResult = result;
        return result;
    }

    static boolean verifyNumberOf(ContactScreenPresenter presenter, String number) {
        return presenter.verifyNumber(number);
    }

    static Localizer getResources(ContactScreenPresenter presenter) {
        return presenter.resources;
    }

}
