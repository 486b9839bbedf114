/*
 * Keeps a local record of which address book entries are registered with the service and syncs it
 * with the server through a ViberApi. State lives in a Vector of CodeEntry records keyed by code:
 * 0 holds the revision and flags, 1 holds registered name and number pairs, and 2 holds a plain
 * number list. The constructor reads this Vector once, and saveData and commitStorage rewrite the
 * whole file after each change. shareAddressBook sends the contacts with a revision that advances
 * only when the address book is marked changed, caches the reply, and schedules one delayed retry
 * on failure. Group records and contacts missing from the address book live in two SolidMemStorage
 * stores, filled by checkGroups and checkUnsavedNumbers; the lock object guards revision, flags,
 * numbers and storage, while listeners uses its own monitor.
 */
package com.jalreren.s40.sync;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.api.ViberApi;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.storage.SolidMemStorage;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.ItemList;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ParamBuilder;
import com.jalreren.s40.util.TaskScheduler;

import java.util.Timer;
import java.util.Vector;

/**
 * Provides address book synchronization capabilities: sends address book to server and receives back list of Viber users.
 */
public class AddressBookSynchronizer {

    /**
     * Persisted CodeEntry records, at most one per code once saveData has run; null only until the
     * constructor finishes.
     */
    private Vector storage = null;
    /**
     * Cached server reply of registered entries; null means nothing is cached, and every change
     * replaces the array instead of editing it in place.
     */
    private PhoneNumber[] registeredNumbers = null;
    /**
     * Revision of the last address book the server accepted; the next share uses this value plus
     * one when addressBookChanged is set.
     */
    private long sharedRevision = 0L;
    /**
     * Starts true so that the first share, before any stored state is read, sends revision
     * sharedRevision + 1.
     */
    private boolean addressBookChanged = true;
    private boolean firstSyncComplete = false;
    private ViberApi syncService = null;
    private Vector listeners = new Vector();
    /**
     * Registered with syncService in the constructor, so it receives the API's callbacks for the
     * life of this object.
     */
    private NotificationHandler listener = new NotificationHandler(this, (byte) 0);
    /**
     * Non-null while a resync is pending; shareAddressBook checks it under this object's monitor,
     * so only one retry is scheduled at a time.
     */
    private Timer retryTimer = null;
    private String storagePath;
    /**
     * Monitor for storage, registeredNumbers, sharedRevision and the flags; the listeners vector
     * is guarded separately by its own monitor.
     */
    private Object lock = new Object();
    private SolidMemStorage groupsStore;
    private SolidMemStorage unsavedContactsStore;

    /**
     * General algorithm to match two phone numbers. Numbers match if they are equal ignoring case.
     * Otherwise a leading plus sign is stripped off both numbers and they are considered to be equal if:
     *
     * - One number ends with the other
     * - The second number ends with the last 7 characters of the first one.
     *
     * @param number1    first number
     * @param number2    second number
     * @return               true if numbers can be treated as equal
     */
    protected static boolean numbersMatch(String number1, String number2) {
        // Example: "+15551234567" and "5551234567" differ in phase 1, but once the plus is
        // stripped "15551234567" ends with "5551234567", so they match. The 7-character rule takes
        // only number1's tail, so "0201234567" matches "441234567", because the second ends with
        // "1234567".
        boolean isMatch = false;

        // Phase 1
        if ((null != number1) && (null != number2)) {
            // Phase 1 runs only when both are non-null; otherwise phase 2 runs with the nulls,
            // which stripPlus passes through unchanged.
            isMatch = number1.equalsIgnoreCase(number2);
        }

        // Phase 2
        if (!isMatch) {
            number1 = stripPlus(number1);
            number2 = stripPlus(number2);

            if ((null != number1) && (number1.length() > 0)) {
                if ((null != number2) && (number2.length() > 0)) {
                    // Suffix tests in both directions let a number without a country prefix match
                    // the same number with one.
                    isMatch = number1.endsWith(number2);
                    if (!isMatch) {
                        isMatch = number2.endsWith(number1);
                    }

                    // Check by the last 7 characters.
                    if (!isMatch && (number1.length() >= 7)) {
                        // Reached only when neither number ends with the other; a number1 shorter
                        // than 7 characters skips this rule.
                        isMatch = number2.endsWith(number1.substring(number1.length() - 7));
                    }
                }
            }
        }

        return isMatch;
    }

    private static String stripPlus(String number) {
        // A lone "+" is returned unchanged, so it never becomes an empty string.
        if (number != null && number.startsWith(("+"))) {
            if (number.length() > 1) {
                number = number.substring(1);
            }
        }

        return number;
    }

    private static void logInfo(String info) {
        Logger.log("INFO", "ViberSynchronizer: " + info);
    }

    private AddressBookSynchronizer() {
        syncService = ViberApiImpl.getInstance();
        syncService.addListener(listener);


        // Both stores are created from the bare directory path before the suffix below is
        // appended, so only the main storage file uses the suffixed path.
        storagePath = System.getProperty("fileconn.dir.private");
        groupsStore = new SolidMemStorage(storagePath + "groups_list");
        unsavedContactsStore = new SolidMemStorage(storagePath + "usaved_contats_list");
        storagePath += 4070773567796580128L;

        // Read existing data
        try {
            // A missing or empty file leaves storage null, and the block below then creates and
            // writes a fresh list.
            Vector storedData = FileUtils.readLines(storagePath, false);

            if ((null != storedData) && (storedData.size() > 0)) {
                storage = storedData;
                parseStoredData();
            }

            groupsStore.open();
            unsavedContactsStore.open();

        } catch (Exception e) {
            e.printStackTrace();
            logInfo("ViberSynchronizer: " + e);
        }

        // Also reached when reading threw, so a failed read still leaves a usable, empty storage.
        if (null == storage) {
            storage = new ItemList(1).getItems();

            // Write initial data to file
            try {
                commitStorage();
            } catch (Exception e) {
                e.printStackTrace();
                logInfo("ViberSynchronizer: failed to init storage: " + e);
            }
        }
    }

    public static AddressBookSynchronizer getInstance() {
        return SyncHolder.synchronizer;
    }

    /**
     * Copies code 0 and code 1 records into the fields; a missing or malformed value leaves that
     * field's current value.
     */
    private void parseStoredData() {
        synchronized (lock) {
            if (storage != null)
                for (int i = 0; i < storage.size(); i++) {
                    try {
                        CodeEntry element = (CodeEntry) storage.elementAt(i);
                        switch (element.getCode()) {
                            case 0:
                                KeyValueStore sharedInfo = new KeyValueStore(element.getLabel());
                                try {
                                    // Each of the three values is parsed in its own try, so one
                                    // bad value does not stop the others from loading.
                                    sharedRevision = Long.parseLong(sharedInfo.getValue("shared_revision"));
                                } catch (Exception e) {
                                }
                                try {
                                    addressBookChanged = Integer.parseInt(sharedInfo.getValue("addrbook_changed")) > 0;
                                } catch (Exception e) {
                                }
                                try {
                                    firstSyncComplete = Integer.parseInt(sharedInfo.getValue("first_sync_complete")) > 0;
                                } catch (Exception e) {
                                }
                                break;

                            case 1:
                                // Code 1 text is name::number lines separated by "\r;;\n", the
                                // same format saveRegisteredNumbers writes.
                                KeyValueStore kvStore = new KeyValueStore(element.getLabel(), "\r;;\n", 1);
                                Vector lines = new Vector();
                                kvStore.copyLinesTo(lines);
                                Vector nameValuePairs = new Vector(lines.size());
                                // Re-entering lock is allowed because Java monitors are reentrant
                                // for the thread that already holds them.
                                synchronized (lock) {
                                    for (int n = 0; n < lines.size(); n++) {
                                        String line = (String) lines.elementAt(n);

                                        if (null != line) {
                                            // The first "::" splits each line, so "Ann::123" gives
                                            // "Ann" and "123"; lines without "::" are dropped.
                                            int pos = line.indexOf("::");

                                            if (pos != -1) {
                                                PhoneNumber pn = new PhoneNumber(line.substring(0, pos),
                                                        line.substring(pos + 2));
                                                nameValuePairs.addElement(pn);
                                            }
                                        }
                                    }

                                    // When no line parses, registeredNumbers keeps its earlier
                                    // value instead of becoming an empty array.
                                    if (nameValuePairs.size() > 0) {
                                        registeredNumbers = new PhoneNumber[nameValuePairs.size()];
                                        nameValuePairs.copyInto(registeredNumbers);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        logInfo("ViberSynchronizer: parseData: " + e);
                    }
                }
        }
    }

    /**
     * Collects the lines of every code 2 record in file order into a new Vector; an empty Vector
     * means none are stored.
     */
    protected Vector getAllNumbers() {
        Vector result = new Vector();

        synchronized (lock) {
            if (storage != null)
                for (int i = 0; i < storage.size(); i++) {
                    try {
                        CodeEntry element = (CodeEntry) storage.elementAt(i);

                        if (element.getCode() == 2) {
                            KeyValueStore kvStore = new KeyValueStore(element.getLabel(),
                                    "\r;;\n", 1);
                            kvStore.copyLinesTo(result);
                        }
                    } catch (Exception e) {
                        logInfo("ViberSynchronizer: parseAllNumbers: " + e);
                    }
                }
        }

        return result;
    }

    /**
     * Replaces the label, and the mode if it differs, of the first record with this code, or
     * appends a new record, then rewrites the whole file.
     */
    private void saveData(int code, int mode, String label) {
        synchronized (lock) {
            if (storage != null) {
                boolean replaced = false;

                for (int i = 0; i < storage.size(); i++) {
                    try {
                        CodeEntry element = (CodeEntry) storage.elementAt(i);

                        if (element.getCode() == code) {
                            if (element.getMode() != mode) {
                                element.setMode(mode);
                            }
                            element.setLabel(label);
                            replaced = true;
                            break;
                        }
                    } catch (Exception e) {
                        logInfo("ViberSynchronizer: saveData: " + e);
                    }
                }

                if (!replaced) {
                    storage.addElement(new CodeEntry(code, mode, label));
                }

                // Runs on every call, including when nothing changed, because saveData has no
                // compare step.
                commitStorage();

            }
        }
    }

    /**
     * Writes the revision and both flags as 1 or 0 into the code 0 record, the form
     * parseStoredData reads back with values above 0 meaning true.
     */
    private void saveSharedInfo() {
        synchronized (lock) {
            ParamBuilder builder = new ParamBuilder();
            builder.add("shared_revision", String.valueOf(sharedRevision));
            builder.add("addrbook_changed", String.valueOf(addressBookChanged ? 1 : 0));
            builder.add("first_sync_complete", String.valueOf(firstSyncComplete ? 1 : 0));

            saveData(0, 1, builder.getText());
        }
    }

    /**
     * Serialises the cache into the code 1 record; two entries give "A::1\r;;\nB::2\r;;\n", and a
     * null cache gives an empty label.
     */
    private void saveRegisteredNumbers() {
        synchronized (lock) {
            String label = "";

            if (registeredNumbers != null) {
                for (int i = 0; i < registeredNumbers.length; i++) {
                    label = label
                            + registeredNumbers[i].getName() + "::"
                            + registeredNumbers[i].getNumber() + "\r;;\n";
                }
            }

            saveData(1, 1, label);
        }
    }

    /**
     * Each string is followed by "\r;;\n", so getAllNumbers splits the code 2 record back into the
     * same list; the caller must pass a non-null Vector.
     */
    protected void saveAllNumbers(Vector numbers) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < numbers.size(); i++) {
            buffer.append((String) numbers.elementAt(i));
            buffer.append("\r;;\n");
        }
        saveData(2, 1, buffer.toString());
    }

    /**
     * Write failures are only logged, so memory and file can differ until the next successful
     * commit.
     */
    private void commitStorage() {
        synchronized (lock) {
            try {
                FileUtils.writeLines(storagePath, storage);
            } catch (Exception e) {
                logInfo("ViberSynchronizer: failed to commit changes: " + e);
            }
        }
    }


    /**
     * Clears the cache and revision, marks the address book changed, and writes an empty file;
     * firstSyncComplete is left as is.
     */
    protected void reset() {
        synchronized (lock) {
            registeredNumbers = null;
            sharedRevision = 0L;
            addressBookChanged = true;

            if (null != storage) {
                storage.removeAllElements();
                commitStorage();
            }
        }
    }

    /** Marks the address book as changed and schedules a sync notification. */
    protected void onAddressBookChanged() {
        // The flag is saved only on a false to true change, so repeated change events do not
        // rewrite the file.
        synchronized (lock) {
            if (!addressBookChanged) {
                addressBookChanged = true;
                saveSharedInfo();
            }
        }
        ScreenManager.getInstance();
        // Posted on every call, even when the flag was already set.
        ScreenManager.runOnUiThread(new SyncRunnable(this));
    }

    /**
     * Returns the server's reply after a successful share, otherwise the cached array, which may
     * be null; a null addressBook gives null without any server call.
     */
    protected PhoneNumber[] shareAddressBook(Contact[] addressBook, boolean manualSync) {
        PhoneNumber[] numbers = null;

        if (addressBook != null) {
            long newShared;
            boolean sharedOk = false;

            // The server is contacted only for a manual sync while the app state is 3; every other
            // call takes the cached branch below.
            if (manualSync && (3 == ViberSettings.getInstance().getAppState())) {
                // try to share new address book
                synchronized (lock) {
                    // Example: with sharedRevision 5 and the address book changed, 6 is sent;
                    // unchanged, 5 is sent again.
                    newShared = sharedRevision;
                    if (addressBookChanged) {
                        newShared++;
                    }
                }

                try {
                    numbers = syncService.shareAddressBook(newShared, addressBook);
                    sharedOk = true;

                    synchronized (lock) {
                        // Numbers are saved before the shared info, and both saves run under lock,
                        // so a reader never sees the new revision with old numbers.
                        registeredNumbers = numbers;
                        saveRegisteredNumbers();
                        sharedRevision = newShared;
                        addressBookChanged = false;
                        firstSyncComplete = true;
                        saveSharedInfo();
                    }
                } catch (Exception e) {
                    logInfo("ViberSynchronizer: failed to share address book: "
                            + e);

                    // A retry is scheduled only while the service reports a connection; ResyncTask
                    // runs 60000 ms, that is one minute, later.
                    if (syncService.isConnected()) {
                        // try to resync later
                        synchronized (this) {
                            // Uses this object's monitor rather than lock, so the timer check does
                            // not wait on the data lock.
                            if (null == retryTimer) {
                                retryTimer = new Timer();
                                retryTimer.schedule(new ResyncTask(this), 60000L);
                            }
                        }
                    }
                }
            }

            // Falls back to the cached reply for both a failed share and a call that never tried
            // to share.
            if (!sharedOk) {
                // address book wasn't remotely synchronized - return cached version
                synchronized (lock) {
                    numbers = registeredNumbers;
                }
            }
        }

        return numbers;
    }

    /**
     * Returns the names of every cached entry whose number equals the argument exactly;
     * numbersMatch is not used, and an empty or null argument gives an empty Vector.
     */
    protected Vector getNumbersByGroup(String number) {
        Vector result = new Vector();

        if ((number != null) && (number.length() > 0)) {
            synchronized (lock) {
                if (registeredNumbers != null) {
                    for (int i = 0; i < registeredNumbers.length; i++) {
                        if (number.equals(registeredNumbers[i].getNumber())) {
                            result.addElement(registeredNumbers[i].getName());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gives the revision the next share would send, computed the same way as in shareAddressBook.
     */
    protected long getRevision() {
        synchronized (lock) {
            long newRevision = sharedRevision;

            if (addressBookChanged) {
                newRevision++;
            }

            return newRevision;
        }
    }

    public boolean isFirstSyncComplete() {
        return firstSyncComplete;
    }

    public void resetFirstSync(boolean needUpdate) {
        firstSyncComplete = false;
        saveSharedInfo();
    }

    protected boolean isRegisteredNumber(String phone) {
        logInfo("isRegisteredNumber(): phone: " + phone);
        boolean isRegistered = false;
        if (phone != null && phone.length() > 0) {
            isRegistered = containsNumber(phone);

            // On a miss a NumberCheckThread is started, but this call still returns false at once.
            if (!isRegistered) {
                new NumberCheckThread(this, phone).start();
            }
        }


        return isRegistered;
    }

    /**
     * Exact match against either the name or the number of a cached entry, so a number stored
     * under a different format is not found.
     */
    private boolean containsNumber(String phone) {
        boolean isRegistered = false;

        if (phone != null && phone.length() > 0) {
            synchronized (lock) {
                if (registeredNumbers != null) {
                    // Check by name or number
                    for (int i = 0; i < registeredNumbers.length; i++) {
                        isRegistered = phone.equals(registeredNumbers[i].getName())
                                || phone.equals(registeredNumbers[i].getNumber());

                        if (isRegistered) {
                            break;
                        }
                    }
                }
            }
        }

        return isRegistered;
    }

    /**
     * Appends the number to the cache unless an entry with the same name exists, and saves only in
     * that case.
     */
    private void addNumber(PhoneNumber number, Vector addedNumbers) {
        if (null != number) {
            synchronized (lock) {
                boolean addressExists = false;

                if (registeredNumbers != null) {
                    for (int i = 0; i < registeredNumbers.length; i++) {
                        // Duplicates are detected by name alone, so a second entry with the same
                        // name but a different number is not added.
                        if (number.getName().equals(registeredNumbers[i].getName())) {
                            addressExists = true;
                            break;
                        }
                    }
                }

                if (!addressExists) {
                    if (null == registeredNumbers) {
                        registeredNumbers = new PhoneNumber[]{number};
                    } else {
                        Vector newRegisteredNumbers = new Vector();

                        for (int i = 0; i < registeredNumbers.length; i++) {
                            newRegisteredNumbers.addElement(registeredNumbers[i]);
                        }
                        newRegisteredNumbers.addElement(number);

                        registeredNumbers = new PhoneNumber[newRegisteredNumbers.size()];
                        for (int i = 0; i < newRegisteredNumbers.size(); i++) {
                            registeredNumbers[i] = (PhoneNumber) newRegisteredNumbers.elementAt(i);
                        }
                    }

                    saveRegisteredNumbers();
                }

                // Added to the output even when already cached, so callers still notify listeners
                // for a duplicate.
                addedNumbers.addElement(number);
            }
        }
    }

    /**
     * Removes every cached entry equal to the given number, recording each removed entry in
     * removedNumbers when that Vector is non-null.
     */
    private void removeNumber(PhoneNumber number, Vector removedNumbers) {
        if (null != number) {
            synchronized (lock) {
                if (registeredNumbers != null) {
                    boolean deleted = false;

                    // Walking from the end keeps indices below i valid after the array is rebuilt
                    // without index i.
                    for (int i = registeredNumbers.length - 1; i >= 0; i--) {
                        if (number.equals(registeredNumbers[i])) {
                            if (null != removedNumbers) {
                                removedNumbers.addElement(registeredNumbers[i]);
                            }

                            Vector newRegisteredNumbers = new Vector();

                            for (int n = 0; n < registeredNumbers.length; n++) {
                                newRegisteredNumbers.addElement(registeredNumbers[n]);
                            }

                            newRegisteredNumbers.removeElementAt(i);
                            deleted = true;

                            registeredNumbers = new PhoneNumber[newRegisteredNumbers.size()];
                            for (int m = 0; m < newRegisteredNumbers.size(); m++) {
                                registeredNumbers[m] = (PhoneNumber) newRegisteredNumbers.elementAt(m);
                            }
                        }
                    }

                    // The file is rewritten once after all removals, and not at all when nothing
                    // matched.
                    if (deleted) {
                        saveRegisteredNumbers();
                    }
                }
            }
        }
    }

    /**
     * Registers a new sync listener.
     *
     * @param l a sync listener to register
     * @throws IllegalArgumentException if <code>l</code> is <code>null</code>
     */
    protected void addListener(SyncListener l) {
        if (null == l) {
            throw new IllegalArgumentException();
        }

        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.addElement(l);
            }
        }
    }

    /**
     * Calls run while the listeners monitor is held, so addListener from another thread waits
     * until every listener returns.
     */
    private void notifyNumberAdded(PhoneNumber number) {
        if (null != number) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    SyncListener listener = (SyncListener) listeners.elementAt(i);
                    listener.onNumberRegistered(number);
                }
            }
        }
    }

    private void notifyNumberRemoved(PhoneNumber number) {
        if (null != number) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    SyncListener listener = (SyncListener) listeners.elementAt(i);
                    listener.onNumberUnregistered(number);
                }
            }
        }
    }

    /**
     * Changes the cache under lock but notifies after releasing it, so listener callbacks never
     * run while lock is held.
     */
    private void updateRegisteredNumbers(PhoneNumber number, boolean register) {
        logInfo("updateRegisteredNumbersList()");
        if (null != number) {
            Vector changedNumbers = new Vector();
            synchronized (lock) {
                if (register) {
                    addNumber(number, changedNumbers);
                } else {
                    removeNumber(number, changedNumbers);
                }
            }
            if (register) {
                for (int i = 0; i < changedNumbers.size(); i++) {
                    notifyNumberAdded((PhoneNumber) changedNumbers.elementAt(i));
                }
            } else {
                for (int i = 0; i < changedNumbers.size(); i++) {
                    notifyNumberRemoved((PhoneNumber) changedNumbers.elementAt(i));
                }
            }
        }
    }

    /**
     * Stores each group member that is neither a saved contact nor already known as unsaved; with
     * needUpdate true, those new members are also sent for an info lookup.
     */
    private void checkUnsavedNumbers(GroupRecord gr, boolean needUpdate) {
        ContactManager cm = ContactManager.getInstance();
        Vector tmp = new Vector();

        try {
            String parentId;
            for (int i = 0; i < gr.members.size(); i++) {
                PhoneEntry pe = (PhoneEntry) gr.members.elementAt(i);

                // Checking the unsaved store first keeps an existing entry from being overwritten.
                if ((cm.findSavedContactByNumber(pe.number) == null)
                        && (getUnsavedContact(pe.number) == null)) {
                    logInfo("checkUnsavedNumbers(): photo id: " + pe.label);

                    if (needUpdate) {
                        tmp.addElement(pe);
                    }

                    unsavedContactsStore.put(pe.number, pe);
                }
            }

            parentId = gr.id;
            Vector numbersTmp = tmp;
            AddressBookSynchronizer interrupter_ = this;
            if (numbersTmp.size() != 0) {
                // The task is submitted only when at least one new member was collected, which
                // needs needUpdate true.
                TaskScheduler.getInstance().submit(new UnsavedInfoTask(interrupter_, "getUnsavedUserInfo()",
                        "Unhandled Excpetion occured during run separate thread.", interrupter_, parentId, numbersTmp));
            }
            // Saves even when no member was added, so the store is written once per call.
            unsavedContactsStore.save();
        } catch (IllegalAccessException e) {
            logInfo("checkUnsavedNumbers(): " + e);
        }

    }

    /**
     * Returns the stored entry for this exact phone string, or null when there is none or the
     * store read throws.
     */
    protected PhoneEntry getUnsavedContact(String phone) {
        PhoneEntry pe = null;

        try {
            pe = (PhoneEntry) unsavedContactsStore.get(phone);
        } catch (IllegalAccessException e) {
            logInfo("getUsavedContact(): " + e);
        }

        return pe;
    }

    protected GroupRecord getGroupInfo(String parentId) {
        GroupRecord result = null;

        try {
            result = (GroupRecord) groupsStore.get(parentId);
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("getGroupInfo(): " + e);
        }

        return result;
    }

    /**
     * A record with null members deletes the group; any other record replaces the stored one under
     * its id, and the store is then saved.
     */
    protected void changeGroup(GroupRecord groupRecord) {
        try {
            if (groupRecord.members == null) {
                groupsStore.remove(groupRecord.id);
            } else {
                groupsStore.put(groupRecord.id, groupRecord);
            }

            groupsStore.save();
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("changeGroup(): " + e);
        }
    }

    protected void checkGroupList(Vector groupList) {
        checkGroups(groupList, true);
    }

    /**
     * With needUpdate true only groups missing from the store are fetched; with false every listed
     * group is fetched again.
     */
    private void checkGroups(Vector vector, boolean needUpdate) {
        try {
            String groupId;
            boolean needFetch = false;
            Vector ids = vector;

            Vector toSkip = new Vector();

            for (int i = 0; i < ids.size(); i++) {
                groupId = (String) ids.elementAt(i);

                // needFetch is set as soon as any fetch is attempted, even if that fetch returns
                // null.
                if (groupsStore.get(groupId) == null || !needUpdate) {
                    needFetch = true;

                    GroupRecord gr;
                    if ((gr = syncService.getGroupInfo(groupId)) != null) {

                        groupsStore.put(groupId, gr);
                        // Passes false, so members of a refreshed group are stored but no info
                        // lookup is submitted.
                        checkUnsavedNumbers(gr, false);

                        for (int m = 0; m < listeners.size(); m++) {
                            ((SyncListener) listeners.elementAt(m)).onGroupRefreshed(groupId);
                        }

                    } else {
                        // A null reply keeps the group id for the retry below.
                        toSkip.addElement(groupId);
                    }
                }
            }


            // Groups whose fetch failed are retried after one second through checkGroupList,
            // which uses needUpdate true. This repeats while a pass still fetches some group, and
            // the remaining save and notifications run only in that last call.
            if (toSkip.size() != 0 && toSkip.size() < ids.size()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logInfo("checkGroupList(): " + e);
                }
                checkGroupList(toSkip);
                return;
            }

            // Reached when no group failed or every group failed; in the second case the failed
            // ids are not retried.
            groupsStore.save();

            ContactManager.getInstance().onGroupsLoaded();

            // onSyncCompleted runs only when some group was fetched and needUpdate is true, so a
            // full refresh never triggers it.
            if (needFetch) {
                logInfo("checkGroupList(): need To update");
                if (needUpdate) {
                    DataManager.getInstance().onSyncCompleted();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("checkGroupList(): " + e);
        }
    }

    /**
     * Hands the group id to a GroupInviteTask run by the shared TaskScheduler, so this call
     * returns without waiting.
     */
    protected void scheduleToUpdate(String parentId) {
        GroupInviteTask majorTask = new GroupInviteTask(this, "scheduleToUpdate()",
                "Unhandled Excpetion occured during run separate thread.", this, parentId);
        TaskScheduler.getInstance().submit(majorTask);
    }

    /**
     * Adds a PhoneEntry with a null third argument only when the phone is not stored yet, then
     * saves; an existing entry stays unchanged.
     */
    protected void addToUnsavedContacts(String phone, String name, String viewData) {
        try {
            if ((phone != null) && (phone.length() > 0)) {
                if (unsavedContactsStore.get(phone) == null) {
                    unsavedContactsStore.put(phone, new PhoneEntry(name, phone, null));
                    unsavedContactsStore.save();
                }
            }
        } catch (IllegalAccessException e) {
            logInfo("addToUnsavedContacts(): " + e);
        }
    }

    /**
     * Removes and saves only when the phone is present, so a missing phone causes no write.
     */
    protected void removeFromUnsavedContacts(String phone) {
        try {
            if ((phone != null) && (phone.length() > 0)) {
                if (unsavedContactsStore.get(phone) != null) {
                    unsavedContactsStore.remove(phone);
                    unsavedContactsStore.save();
                }
            }
        } catch (IllegalAccessException e) {
            logInfo("addToUnsavedContacts(): " + e);
        }
    }

    /** Package-level entry to the private constructor. */
    AddressBookSynchronizer(byte marker) {
        this();
    }

    /** Drops unsaved contacts that have meanwhile been saved to the address book. */
    static void checkUnsavedNumbersToSave(AddressBookSynchronizer synchronizer) {
        // Drops each stored entry whose number now belongs to a saved contact, then saves the
        // store once.
        try {
            Vector entries = synchronizer.unsavedContactsStore.values();
            ContactManager cm = ContactManager.getInstance();
            for (int i = 0; i < entries.size(); i++) {
                PhoneEntry pe = (PhoneEntry) entries.elementAt(i);
                if (cm.findSavedContactByNumber(pe.number) != null) {
                    synchronizer.unsavedContactsStore.remove(pe.number);
                }
            }
            synchronizer.unsavedContactsStore.save();
        } catch (IllegalAccessException e) {
            logInfo("checkUnsavedNumbersToSave(): " + e);
        }
    }

    /** Asks the server whether the number is registered and records it if so. */
    static void checkNumber(AddressBookSynchronizer synchronizer, String phone) {
        // Only a positive server reply changes anything; the number is cached with the phone as
        // both arguments and listeners are told of it.
        if (phone != null && phone.length() > 0) {
            try {
                if (synchronizer.syncService.isRegisteredNumber(phone)) {
                    synchronizer.updateRegisteredNumbers(new PhoneNumber(phone, phone), true);
                }
            } catch (Exception e) {
                logInfo("ViberSynchronizer: failed to check number: " + e);
            }
        }
    }

    /** Notifies the listeners when the address book is marked as changed. */
    static void notifyIfAddressBookChanged(AddressBookSynchronizer synchronizer) {
        boolean changed;
        // The flag is copied under lock and read afterwards, so listeners are called without
        // holding lock.
        synchronized (synchronizer.lock) {
            changed = synchronizer.addressBookChanged;
        }
        if (changed) {
            synchronized (synchronizer.listeners) {
                for (int i = 0; i < synchronizer.listeners.size(); i++) {
                    SyncListener listener = (SyncListener) synchronizer.listeners.elementAt(i);
                    listener.onSyncRequested();
                }
            }
        }
    }

    /**
     * Static accessors from here on give package classes reach into private state without holding
     * lock.
     */
    static Timer getRetryTimer(AddressBookSynchronizer synchronizer) {
        return synchronizer.retryTimer;
    }

    static Timer setRetryTimer(AddressBookSynchronizer synchronizer, Timer timer) {
        synchronizer.retryTimer = null;
        return null;
    }

    static void log(String message) {
        logInfo(message);
    }

    static void changeRegistration(AddressBookSynchronizer synchronizer, PhoneNumber number, boolean register) {
        synchronizer.updateRegisteredNumbers(number, register);
    }

    static boolean isNumberKnown(AddressBookSynchronizer synchronizer, String phone) {
        return synchronizer.containsNumber(phone);
    }

    static SolidMemStorage getGroupsStore(AddressBookSynchronizer synchronizer) {
        return synchronizer.groupsStore;
    }

    static ViberApi getSyncService(AddressBookSynchronizer synchronizer) {
        return synchronizer.syncService;
    }

    static void checkGroupMembers(AddressBookSynchronizer synchronizer, GroupRecord gr, boolean needUpdate) {
        synchronizer.checkUnsavedNumbers(gr, needUpdate);
    }

    static Vector getListeners(AddressBookSynchronizer synchronizer) {
        return synchronizer.listeners;
    }

    static SolidMemStorage getUnsavedContactsStore(AddressBookSynchronizer synchronizer) {
        return synchronizer.unsavedContactsStore;
    }

    static void refreshGroups(AddressBookSynchronizer synchronizer, Vector groupList, boolean needUpdate) {
        synchronizer.checkGroups(groupList, false);
    }



}
