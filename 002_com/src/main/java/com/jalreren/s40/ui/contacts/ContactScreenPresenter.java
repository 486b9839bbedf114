/*
 * Drives the contact-picking screen. It loads three contact lists and the group list from
 * ContactManager once, picks which list the view shows for a given screen state, and filters that
 * list by typed words. Every list handed to the view is first indexed by updateHashtable, and
 * search reads that index, so the index matches the list most recently passed to the view.
 * Choosing, forwarding or sending either opens a ConversationScreen directly or, for a new group,
 * creates the group on a background thread and hands the result back to the UI thread through
 * onConverastionReady. A listener registered in the constructor asks the view to redraw on contact
 * changes until release unregisters it.
 */
package com.jalreren.s40.ui.contacts;

import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.data.contacts.IContactListListener;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.SettingsScreen;
import com.jalreren.s40.ui.WaitingScreen;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;
import com.jalreren.s40.ui.mainscreen.MainScreenView;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.StringUtils;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Hashtable;
import java.util.Vector;

public class ContactScreenPresenter implements IContactScreenPresenter {

    private IContactScreen contactScreen;

    ContactManager contactManager;

    /**
     * These lists are fetched once in the constructor. Later contact updates only call the view's
     * updateList and do not refetch them here.
     */
    private Vector allContacts;

    private Vector viberContacts;

    private Vector groupsList;

    /**
     * One shared result vector. Search clears and refills it and returns the same instance each
     * time, so a caller holding an earlier result sees it change.
     */
    private Vector searchResults = new Vector();

    /**
     * Maps each contact object of the most recently shown list to its lowercased full name split
     * on spaces. It is rebuilt by updateHashtable and read by searchName.
     */
    private Hashtable keywords = null;

    private Vector nonViberContact;
    /**
     * Stays null until the view-participants state is opened. getContacts and search use it only
     * in that state.
     */
    private Vector viewParticipantsVector = null;


    /**
     * The conversation the screen was opened from, or null when composing from scratch. It decides
     * whether closing returns to a conversation and which contacts are marked.
     */
    private Conversation conversation = null;

    private static final String SPACE = " ";

    private IContactListListener contactListener = null;

    /**
     * Loads the lists and registers the listener before calling openContactScreen, so the view
     * must already accept initContactList or initEmptyScreen while this constructor runs.
     */
    public ContactScreenPresenter(IContactScreen view, int screenState, Conversation conversation) {
        this.conversation = conversation;
        contactScreen = view;
        contactManager = ContactManager.getInstance();
        allContacts = contactManager.getContacts(0);
        viberContacts = contactManager.getContacts(1);
        nonViberContact = contactManager.getContacts(2);
        groupsList = contactManager.getGroupsList();

        contactListener = new ContactUpdateListener();
        ContactManager.getInstance().addListener(contactListener);

        openContactScreen(screenState);

    }

    /**
     * Picks the list for the state, indexes it for search and hands it to the view. The second
     * argument to initContactList holds contacts to mark as already chosen, or null for none.
     */
    public void openContactScreen(int screenState) {
        switch (screenState) {
            case IContactScreen.FORWARD_TO_GROUP_MODE:
                if (groupsList != null && !groupsList.isEmpty()) {
                    updateHashtable(groupsList);
                    contactScreen.initContactList(groupsList, null);
                } else {
                    contactScreen.initEmptyScreen();
                }
                break;
            case IContactScreen.INVITE_BY_EMAIL:
            case IContactScreen.INVITE_BY_SMS:
                // With an empty or missing list, the invite states leave the view uninitialized
                // instead of showing the empty screen.
                if (nonViberContact != null && !nonViberContact.isEmpty()) {
                    updateHashtable(nonViberContact);
                    contactScreen.initContactList(nonViberContact, null);
                }
                break;
            case IContactScreen.EMPTY_STATE_SCREEN:
                contactScreen.initEmptyScreen();
                break;
            case IContactScreen.ADD_MEMBER_MODE:
                // Group type 1 marks a group conversation, matching forwardMessage, which uses 1
                // for groups and 0 for single contacts. Other conversations leave this state
                // without setting up the view.
                if (conversation != null && conversation.getGroupType() == 1) {
                    Vector inGroupContacts = new Vector();
                    ViberGroupContacts group = contactManager.findGroupByID(conversation.getID());
                    inGroupContacts = group.getContacts();
                    // The current group members are passed as the marked contacts, so the view can
                    // show who is already in the group.
                    updateHashtable(viberContacts);
                    contactScreen.initContactList(viberContacts, inGroupContacts);
                }
                break;

            case IContactScreen.VIEW_PARTICIPANTS_MODE:
                if (conversation != null && conversation.getGroupType() == 1) {

                    viewParticipantsVector = new Vector();

                    // Create adapter for screen "You"
                    IViberContact you = new IViberContact() {

                        public Image getPhoto() {
                            String imagePath = ViberSettings.getInstance().getUserPhoto();
                            Image photo = null;
                             if (imagePath == null) {
                                 imagePath = ViberSettings.getInstance().getUserPhoto();
                             }
                            if (imagePath != null) {
                                photo = MediaContentHelper.getImageFromFile(imagePath);
                            }
                            return photo;
                        }

                        public void setPhoto(Image photo) {
                        }

                        // With a stored user name the result is the localized YOU string, then " -
                        // ", then the name. An empty or missing name leaves only the localized
                        // string.
                        public String getFullName() {
                            L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
                            String name = resBundle.getString("YOU");
                            String contactName = ViberSettings.getInstance().getUserName();
                            if (contactName != null && contactName.length() != 0) {
                                name = new StringBuffer(String.valueOf(name)).append(" - ").append(contactName).toString();
                            }
                            return name;
                        }

                        public String getShortName() {
                            return null;
                        }

                        public Vector getEmails() {
                            return null;
                        }

                        public String getFirstRegisteredPhone() {
                            return ViberSettings.getInstance().getPhoneNumber();
                        }

                        // Returns a single entry built from the own number, which is passed as
                        // both constructor arguments.
                        public Vector getRegisteredPhoneNumbersWithTypes() {
                            Vector numbers = new Vector();
                            String userPhone = ViberSettings.getInstance().getPhoneNumber();
                            ContactPhoneNumber phone = new ContactPhoneNumber(userPhone, userPhone);
                            numbers.addElement(phone);
                            return numbers;
                        }

                        // This and the other members that return null mean code handling this
                        // entry must tolerate a missing short name, e-mails and number lists.
                        public Vector getNotRegisteredPhoneNumbersWithTypes() {
                            return null;
                        }

                        public String[] getAllPhoneNumbers() {
                            return null;
                        }
                    };

                    // Participants list for the "view participants" screen, with the "You" adapter first
                    ViberGroupContacts group = contactManager.findGroupByID(conversation.getID());
                    viewParticipantsVector = group.getContacts();
                    viewParticipantsVector.insertElementAt(you, 0);
                    // The index is built after the insertion, so the own entry can also be found
                    // by search.
                    updateHashtable(viewParticipantsVector);
                    contactScreen.initContactList(viewParticipantsVector, null);
                }
                break;
            case IContactScreen.FORWARD_TO_CONTACT_MODE:
            case IContactScreen.COMPOSE_MODE:
            default:
                if (viberContacts != null && !viberContacts.isEmpty()) {
                    updateHashtable(viberContacts);
                    Vector inGroupContacts = null;
                    // If we are in 1on1 should mark contact
                    if (conversation != null) {
                        inGroupContacts = new Vector();
                        // The conversation ID is looked up as a phone number to find the 1on1
                        // partner, and the lookup result is added as it is.
                        IViberContact inGroupContact = contactManager.findContactByNumber(conversation.getID());
                        inGroupContacts.addElement(inGroupContact);
                    }
                    contactScreen.initContactList(viberContacts, inGroupContacts);
                } else {
                    contactScreen.initEmptyScreen();
                }
                break;
        }
    }

    /**
     * The match against the number stored in settings is decided by
     * ContactManager.isSimilarNumbers.
     */
    public boolean compareNumberWithRegisteredOnThisPhobeNumber(String phoneNumber) {
        String thisPhoneNumber = ViberSettings.getInstance().getPhoneNumber();
        return ContactManager.isSimilarNumbers(thisPhoneNumber, phoneNumber);
    }

    /**
     * Each chosen contact is represented by its first registered phone. In add-member mode those
     * numbers join the stored group and the group is reopened; otherwise the current
     * conversation's ID is appended and the count decides between a group and a 1on1. Example:
     * picking one contact with no stored conversation gives one number and opens a 1on1, while
     * picking one inside a 1on1 gives two numbers and creates a group.
     */
    public void chooseContacts(Vector contacts, Form previousForm, int typeConversation) {
        IViberContact contact = null;
        Vector numbers = null;
        numbers = new Vector(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            contact = (IViberContact) contacts.elementAt(i);
            numbers.addElement(contact.getFirstRegisteredPhone());
        }
        Conversation conv = null;
        String id = ""; 
        int groupType = -1;
        if (typeConversation == IContactScreen.ADD_MEMBER_MODE) {
            // This branch needs a stored conversation, since its ID names the group.
            id = conversation.getID();
            if (numbers != null && numbers.size() != 0) {
                for (int i = 0; i < numbers.size(); i++) {
                    ContactManager.getInstance().addParticipantToGroup(id, (String) numbers.elementAt(i));
                }
            }

            onConverastionReady(conversation);

        } else {
            if (conversation != null) {
                numbers.addElement(conversation.getID());
            }
            if (numbers.size() > 1) {
                L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

                // Group creation runs on a background thread, and that thread dismisses the
                // waiting dialog shown here.
                createGroupconversation(numbers);
                WaitingScreen.showWaitingDialog(resBundle.getString("PROCESSING"));

            } else {
                // With no stored conversation, contacts must hold at least one entry, because
                // elementAt(0) is read without a check.
                id = (String) numbers.elementAt(0);
                groupType = 0;
                conv = Conversation.create(id, groupType);
                onConverastionReady(conv);
            }
        }
    }

    public void forwardMessage(Message message, Object obj) {
        String id = null;
        int groupType = -1;
        // Groups are excluded from the first test so they take the group path: a group gives its
        // ID and type 1, a single contact gives its first registered phone and type 0. Any other
        // object, or a null message, does nothing and leaves the screen open.
        if (obj instanceof IViberContact && !(obj instanceof ViberGroupContacts)) {
            IViberContact contact = (IViberContact) obj;
            if (contact != null) {
                id = contact.getFirstRegisteredPhone();
                groupType = 0;
            }
        } else if (obj instanceof ViberGroupContacts) {
            ViberGroupContacts group = (ViberGroupContacts) obj;
            if (group != null) {
                id = group.getID();
                groupType = 1;
            }
        }

        if (id != null) {
            Conversation conv = Conversation.create(id, groupType);
            if (conv != null && message != null) {
                new ConversationScreen(message, conv);
                contactScreen.release();
            }
        }
    }

    private void showCreateGroupFailedAlert(String msg) {
        L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

        // msg is both looked up as a number for the title and inserted into the text, and the one
        // caller passes the default group name.
        final String contName = ContactManager.getInstance().getContactNameByNumber(msg);

        final Alert alert = new Alert(contName);

        alert.setString("Can't create group " + msg
                + " problem with Viber Server");

        final Command closeCmd = new Command(resBundle.getString("CLOSE"), 1, 1);
        alert.addCommand(closeCmd);

        alert.addCommandListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (evt.getCommand() == closeCmd) {
                    alert.release();
                }
            }
        });

        alert.show();
    }

    private void createGroupconversation(final Vector numbers) {
        // If createGroup returns null, the ID stays empty and is still passed to
        // Conversation.create. Whatever that returns, null included, goes to onConverastionReady,
        // which treats null as a failure.
        Thread th = new Thread() {

            public void run() {
                String id = "";
                L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
                
                String groupName = resBundle.getString("DEFAULT_GROUP_NAME");
                ViberGroupContacts group = contactManager.createGroup(groupName, numbers);
                if (group != null) {
                    id = group.getID();
                }
                int groupType = 1;
                Conversation conv = Conversation.create(id, groupType);
                // Dismissed before the hand-over, so the dialog closes whether or not a
                // conversation was created.
                WaitingScreen.dismissWaitingDialog();

                onConverastionReady(conv);
            }
        };
        th.start();
    }

    /**
     * A null contact is ignored and the screen stays open.
     */
    public void sendMessageTo(IViberContact contact) {
        if (contact != null) {
            String id = contact.getFirstRegisteredPhone();
            int groupType = 0;
            Conversation conv = Conversation.create(id, groupType);
            new ConversationScreen(conv, true);
            contactScreen.release();
        }
    }

    final void onConverastionReady(final Conversation conv) {
        // Posting through Display.callSerially builds screens on the UI thread even when the call
        // comes from the group-creation thread. A null conversation shows the failure alert, and
        // in both cases the contact screen is released afterwards.
        Display.getInstance().callSerially(new Runnable() {

            public void run() {
                if (conv != null) {
                    new ConversationScreen(conv, true);
                } else {
                    //  conversation was not created
                    L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
                    String groupName = resBundle.getString("DEFAULT_GROUP_NAME");
                    MainScreenView mainScreenView = new MainScreenView();
                    showCreateGroupFailedAlert(groupName);
                }
                contactScreen.release();
            }
        });
    }

    public void showAllContacts() {
        // Switching lists rebuilds the index first, so later searches match the list now shown.
        updateHashtable(allContacts);
        contactScreen.refreshList(allContacts, false);
    }

    public void showViberOnlyContacts() {
        updateHashtable(viberContacts);
        contactScreen.refreshList(viberContacts, false);
    }

    /**
     * Returns the list the state displays, not a copy. States without a list, such as
     * EMPTY_STATE_SCREEN or ASSIGN_MODE, get a new empty vector.
     */
    public Vector getContacts(int screenState) {
        Vector contact = null;
        switch (screenState) {
            case IContactScreen.ADD_MEMBER_MODE:
            case IContactScreen.FORWARD_TO_CONTACT_MODE:
            case IContactScreen.COMPOSE_MODE:
                contact = viberContacts;
                break;
            case IContactScreen.INVITE_BY_SMS:
            case IContactScreen.INVITE_BY_EMAIL:
                contact = nonViberContact;
                break;
            case IContactScreen.VIEW_PARTICIPANTS_MODE:
                contact = viewParticipantsVector;
                break;
            case IContactScreen.FORWARD_TO_GROUP_MODE:
                contact = groupsList;
                break;
            default:
                contact = new Vector();
                break;
        }
        return contact;
    }

    private void updateHashtable(Vector contacts) {
        keywords = new Hashtable(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            IViberContact vc = (IViberContact) contacts.elementAt(i);
            // Names are lowercased here and the query is lowercased in searchName, so matching
            // ignores case.
            String name = vc.getFullName().toLowerCase();
            keywords.put(vc, StringUtils.split(name, SPACE));
        }
    }

    /**
     * States not listed leave searchResults untouched, and so does a null list for the state, so
     * the previous results are returned.
     */
    public Vector search(String text, int screenState) {
        switch (screenState) {
            case IContactScreen.ADD_MEMBER_MODE:
            case IContactScreen.FORWARD_TO_CONTACT_MODE:
            case IContactScreen.COMPOSE_MODE:
                searchByVector(viberContacts, text);
                break;
            case IContactScreen.INVITE_BY_SMS:
            case IContactScreen.INVITE_BY_EMAIL:
                searchByVector(nonViberContact, text);
                break;
            case IContactScreen.VIEW_PARTICIPANTS_MODE:
                searchByVector(viewParticipantsVector, text);
                break;
            case IContactScreen.FORWARD_TO_GROUP_MODE:
                searchByVector(groupsList, text);
                break;
        }

        return searchResults;
    }

    private void searchByVector(Vector vector, String text) {
        if (vector != null) {
            searchResults.removeAllElements();
            for (int i = 0; i < vector.size(); i++) {
                IViberContact contact = (IViberContact) vector.elementAt(i);
                if (searchName(text, contact)) {
                    searchResults.addElement(contact);
                }
            }
        }
    }

    /**
     * Matches when every query word is a prefix of at least one name word, in any order. Null or
     * empty text matches everything, and more query words than name words never match. Example:
     * name words {john, smith} match "sm jo" but not "jo x" or "j s x". The contact must be in the
     * current index, since its entry is read directly.
     */
    private boolean searchName(String text, IViberContact contact) {
        boolean found = false;
        if (text == null || text.length() == 0) {
            found = true;
        } else if (contact != null) {
            String[] search = StringUtils.split(text.toLowerCase(), SPACE);
            for (int i = 0; i < search.length; i++) {
                Logger.print("search " + i + " " + search[i]);
            }
            String[] keywords = (String[]) this.keywords.get(contact);
            for (int i = 0; i < keywords.length; i++) {
                Logger.print("keywords " + i + " " + keywords[i]);
            }
            if (search != null && keywords != null
                    && search.length > 0 && keywords.length > 0 && search.length <= keywords.length) {
                boolean keywordFound = false;
                for (int i = 0; i < search.length; i++) {
                    keywordFound = false;
                    for (int j = 0; j < keywords.length; j++) {
                        if (keywords[j].startsWith(search[i])) {
                            keywordFound = true;
                            break;
                        }
                    }

                    if (!keywordFound) {
                        break;
                    }
                }
                // The loop stops at the first query word with no match, so keywordFound is true
                // only when every query word matched.
                found = keywordFound;
            }
        }
        Logger.print("found " + found);
        return found;
    }

    public void closeContactScreen() {
        // With a stored conversation, closing reopens it, and onConverastionReady releases this
        // screen. Otherwise the screen is released and a main screen view is created.
        if (conversation != null) {
            onConverastionReady(conversation);
        } else {
            contactScreen.release();
            MainScreenView mainScreenView = new MainScreenView();
        }
    }

    public void openSettingsScreen() {
        // Does nothing without a stored conversation.
        if (conversation != null) {
            new SettingsScreen(1, conversation);
            contactScreen.release();
        }
    }

    public void addParticipants() {
        // The local shares the field's name, so this.contactScreen is needed to release the
        // current view after the add-member screen is created.
        ContactScreen contactScreen = new ContactScreen(IContactScreen.ADD_MEMBER_MODE, conversation);
        this.contactScreen.release();
    }

    public void release() {
        allContacts = null;
        viberContacts = null;
        contactScreen = null;
        // Must be called to unregister the listener added in the constructor; otherwise the
        // manager keeps calling into this presenter.
        ContactManager.getInstance().removeListener(contactListener);
        contactListener = null;
        
    }

    /**
     * An inner class so it can reach the outer contactScreen. Single and bulk updates both just
     * ask the view to redraw, and the cached lists are not refetched.
     */
    class ContactUpdateListener implements IContactListListener {

        public void onContactUpdated(IViberContact contact) {
            contactScreen.updateList();
        }

        public void onContactsUpdated() {
            contactScreen.updateList();
        }
    }
}
