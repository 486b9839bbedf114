/*
 * Keeps application settings in memory and persists them in one MIDP record store, where each
 * record holds one serialized DataString tagged with a type. On first use the singleton applies
 * defaults, reads every record into savedSettings with a parallel list of record IDs in storedIDs,
 * and overlays the app-status and customization records onto its fields. Each setter changes a
 * field under syncObj, rebuilds the whole key-value string for that record type and hands it to
 * saveSettings. saveSettings updates or appends the matching DataString, then calls commitChanges
 * to write just that record or the appended tail. The store is opened and closed around every read
 * or write.
 */
package com.jalreren.s40.data.settings;

import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Singleton reached through getInstance. Every read and write of its fields, savedSettings and
 * storedIDs is guarded by syncObj. Most setters persist only when the value actually changes;
 * setRegistrationInfo, restoreDefaultCustomSettings and setScreenData always save.
 */
public final class ViberSettings {
    //settings keys
    private static final String APP_STATE = "app_state"; //0 for 1st launch, 1 for setup screen, 2 for enter code screen, 3 for normal usage
    private static final String VIBER_SERVER = "server"; //0 for production, 1 for integration, 2 for development
    /**
     * These keys name the entries inside the app-status record built by saveAppStatusSettings and
     * read by parseAppStatusSettings. Renaming one makes values stored under the old name
     * unreadable, so that field keeps its default.
     */
    private static final String ADDRBOOK_FLAG = "addrbook";
    private static final String COUNTRY_CODE = "country_code";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String ROAMING_ALERT = "roaming";
    private static final String CHECKUPD_TIME = "checkupd_time"; //when checking for new versions was last time performed
    private static final String DEBUG_MODE = "debug_mode";
    
    /**
     * Keys of the customization record, with the same naming rule as the app-status keys.
     */
    private static final String CONVERSATION_STYLE = "style";
    private static final String JOIN_NOTIFICATION = "join_notification";
    private static final String AUTO_START = "auto_start";

    private static final String USER_NAME = "user_name";
    private static final String USER_PHOTO = "user_photo";

    //datastring types
    private static final int APP_STATUS_SETTINGS = 0;
    /**
     * Record type tags. Types 0 and 1 are parsed into fields, while 2 and 3 are opaque screen
     * snapshots that callers store and fetch whole through setScreenData and getScreenData.
     */
    private static final int CUSTOMIZATION_SETTINGS = 1;
    public static final int SETUP_SCREEN_SETTINGS = 2;
    public static final int ENTER_CODE_SCREEN_SETTINGS = 3;

    //values
    // conversations screen style
    public static final int CONVERSATION_STYLE_BUBBLES = 0;
    public static final int CONVERSATION_STYLE_STRIPES = 1;
    // app state
    public static final int APP_STATE_INITIAL = 0;
    public static final int APP_STATE_SETUP = 1;
    public static final int APP_STATE_ENTER_CODE = 2;
    public static final int APP_STATE_REGISTERED = 3;
    // viber server
    public static final int SERVER_PRODUCTION = 0;
    public static final int SERVER_INTEGRATION = 1;
    public static final int SERVER_DEVELOPMENT = 2;

    /**
     * Negative sentinels passed to commitChanges in place of a list index: -2 rewrites the whole
     * store, and -1 appends the records added since the last commit. Being negative, they never
     * collide with a real index.
     */
    private static final int SAVE_ALL_HISTORY = -2;
    private static final int SAVE_LAST_HISTORY = -1;

    /**
     * Record store name, used for open, delete and reopen alike; changing it orphans any settings
     * already saved under the old name.
     */
    private static final String SETTINGS_STORE_KEY = "0xa21e68db455cfa63L";
    private static final boolean DEBUG_DEFAULT_MODE = false;

    /**
     * Version written into each built-in record and passed to DataVector when seeding an empty
     * store.
     */
    private static final int SETTINGS_VERSION = 1;

    /**
     * Handle to the open store. It is set by openStorage and reset to null by closeStorage, so it
     * is only valid between those calls.
     */
    private RecordStore storage = null;
    /**
     * In-memory copy of every record as a DataString. Index i here must match index i in
     * storedIDs, since commitChanges rewrites record storedIDs[i] with savedSettings[i].
     */
    private Vector savedSettings = null;
    /**
     * Record IDs in the same order as savedSettings. Its size also marks how many entries are
     * already persisted, and SAVE_LAST_HISTORY uses that size as the start of the unsaved tail.
     */
    private Vector storedIDs = null;

    private int appState = APP_STATE_INITIAL;
    private int viberServer = SERVER_PRODUCTION;
    private boolean isAddrBookAccessGranted = false;
    private String registeredCountryCode = null;
    private String registeredPhoneNumber = null;
    private boolean isRoamingAlertSuppressed = false;
    private long lastUpdateCheckingTime = 0L;
    private boolean isDebugModeEnabled = false;
    
    private int conversationStyle = CONVERSATION_STYLE_BUBBLES;
    private boolean isJoinNotificationEnabled = true; 
    private boolean isAutoStartEnabled = true; 
    
    /**
     * Single lock for all state. Java monitors are reentrant, so setters can hold it and still
     * call the save methods that lock it again.
     */
    private Object syncObj = new Object();

    /**
     * userName starts empty rather than null, unlike userPhoto; parseCustomizationSettings may
     * replace either with whatever the parser yields.
     */
    private String userName = "";
    private String userPhoto = null;


    /**
     * Opens the store, creating it if absent. On failure the assignment does not happen and the
     * error is only logged, so the caller's next use of storage throws inside its own try and is
     * logged there.
     */
    private void openStorage() {
        try {
            storage = RecordStore.openRecordStore(SETTINGS_STORE_KEY, true);
        } catch (Exception ex) {
            out("ViberSettings: openRecord: " + ex.toString());
        }
    }

    /**
     * Deletes the whole store. MIDP refuses to delete a store that is still open, which is why
     * commitChanges closes it first.
     */
    private void deleteStorage() {
        try {
            RecordStore.deleteRecordStore(SETTINGS_STORE_KEY);
        } catch (Exception ex) {
            out("ViberSettings: deleteStorage: " + ex.toString());
        }
    }

    /**
     * Always clears storage, even when closing throws, so the next openStorage starts from a fresh
     * handle.
     */
    private void closeStorage() {
        try {
            storage.closeRecordStore();
        } catch (Exception ex) {
            out("ViberSettings: closeRecord: " + ex.toString());
        } finally {
            storage = null;
        }
    }

    /**
     * Adds the record ID and its DataString in the same loop step, so both lists stay aligned.
     * When the store has no records, both lists are left untouched (null at construction); the
     * constructor takes that as the signal to seed the store. Bytes are decoded with the platform
     * default charset, which matches the getBytes calls used when writing.
     */
    private void getStorageContent() {
        openStorage();
        try {
            if (storage.getNumRecords() > 0) {
                //comparator always reports PRECEDES
                RecordEnumeration recEnum = storage.enumerateRecords(null, new RecordComparator() {
                    public int compare(byte[] rec1, byte[] rec2) {
                        return RecordComparator.PRECEDES;
                    }
                }, false);
                savedSettings = new Vector();
                storedIDs = new Vector();
                while (recEnum.hasNextElement()) {
                    int id = recEnum.nextRecordId();
                    storedIDs.addElement(new IDValue(id));
                    savedSettings.addElement(new DataString(new String(storage.getRecord(id))));
                }
            }
        } catch (Exception ex) {
            out("ViberSettings: getStorageContent: " + ex.toString());
        } finally {
            closeStorage();
        }
    }

    private static void out(String str) {
        Logger.print(str);
    }

    /**
     * Starts from defaults, so any key missing or unparsable in storage keeps a known value, then
     * overlays what is stored. If nothing was loaded, savedSettings is seeded from a fresh
     * DataVector and written out in full. This also creates storedIDs, so later index-based
     * commits have IDs to use.
     */
    private ViberSettings() {
        setDefaultSettings();
        try {
            getStorageContent();
            if (savedSettings != null && savedSettings.size() > 0) {
                parseSettings();
            }
        } catch (Exception ex) {
            out("ViberSettings: ViberSettings: " + ex);
        }
        if (savedSettings == null) {
            DataVector contents = new DataVector(SETTINGS_VERSION);
            this.savedSettings = contents.getData();
            //saving data to storage
            try {
                commitChanges(SAVE_ALL_HISTORY);
            } catch (Exception ex) {
                out("ViberSettings: failed to init storage: " + ex);
            }
        }
    }

    /**
     * Holder idiom: the JVM builds instance the first time getInstance touches this class, and
     * class initialization is serialized, so one instance is constructed.
     */
    private static class ViberSettingsHolder {

        public static ViberSettings instance = new ViberSettings();
    }

    public static ViberSettings getInstance() {
        return ViberSettingsHolder.instance;
    }

    /**
     * Dispatches each loaded record by its type tag; screen types and unknown types are left
     * alone. A failing record is logged without stopping the loop, so later records still apply.
     */
    private void parseSettings() {
        synchronized (syncObj) {
            if (savedSettings != null) {
                for (int i = 0; i < savedSettings.size(); ++i) {
                    try {
                        DataString ds = (DataString) savedSettings.elementAt(i);
                        switch (ds.getType()) {
                            case APP_STATUS_SETTINGS:
                                parseAppStatusSettings(ds.getData());
                                break;
                            case CUSTOMIZATION_SETTINGS :
                                parseCustomizationSettings(ds.getData());
                                break;
                        }
                    } catch (Exception ex) {
                        out("ViberSettings: pasreSettings: " + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * set default settings for the very first launch
     */
    private void setDefaultSettings() {
        // Resets fields in memory only. Nothing is written, so the store keeps its old records
        // until a save or restoreDefaultSettings.
        synchronized (syncObj) {
            appState = APP_STATE_INITIAL;
            viberServer = SERVER_PRODUCTION;
            isAddrBookAccessGranted = false;
            registeredCountryCode = null;
            registeredPhoneNumber = null;
            isRoamingAlertSuppressed = false;
            lastUpdateCheckingTime = 0;
            isDebugModeEnabled = DEBUG_DEFAULT_MODE;
            
            setDefaultCustomSettings();
        }
    }
    
    /**
     * Takes no lock of its own because both callers, setDefaultSettings and
     * restoreDefaultCustomSettings, already hold syncObj.
     */
    private void setDefaultCustomSettings() {
        conversationStyle = CONVERSATION_STYLE_BUBBLES;
        isJoinNotificationEnabled = true;
        isAutoStartEnabled = true;
        
        userName = "";
        userPhoto = null;        
    }
    
    /**
     * Each numeric field is parsed in its own try, so one bad or missing value leaves only that
     * field at its default. Flags are written as 0 or 1 and read back as greater than zero; for
     * example, a stored 2 also counts as true.
     */
    private void parseAppStatusSettings(String data) {
        DataStringParser dsp = new DataStringParser(data);
        try {
            appState = Integer.parseInt(dsp.getValue(APP_STATE));
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: appState: " + ex);
        }
        try {
            viberServer = Integer.parseInt(dsp.getValue(VIBER_SERVER));
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: viberServer: " + ex);
        }
        try {
            int intVal = Integer.parseInt(dsp.getValue(ADDRBOOK_FLAG));
            isAddrBookAccessGranted = (intVal > 0);
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: isAddrBookAccessGranted: " + ex);
        }
        // The two strings are taken as the parser returns them, with no fallback to the defaults.
        registeredCountryCode = dsp.getValue(COUNTRY_CODE);
        registeredPhoneNumber = dsp.getValue(PHONE_NUMBER);
        try {
            int intVal = Integer.parseInt(dsp.getValue(ROAMING_ALERT));
            isRoamingAlertSuppressed = (intVal > 0);
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: isRoamingAlertSuppressed: " + ex);
        }
        try {
            lastUpdateCheckingTime = Long.parseLong(dsp.getValue(CHECKUPD_TIME));
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: lastUpdateCheckingTime: " + ex);
        }
        try {
            isDebugModeEnabled = Integer.parseInt(dsp.getValue(DEBUG_MODE)) > 0;
        } catch (Exception ex) {
            out("ViberSettings: parseAppStatusSettings: isDebugModeEnabled: " + ex);
        }
    }

    /**
     * Uses the same per-field isolation as parseAppStatusSettings, so a bad style value does not
     * block the flags, name or photo from loading.
     */
    private void parseCustomizationSettings(String data) {
        out("ViberSettings: parseCustomizationSettings()");
        DataStringParser dsp = new DataStringParser(data);
        try {
            conversationStyle = Integer.parseInt(dsp.getValue(CONVERSATION_STYLE));
            out("ViberSettings: parseCustomizationSettings: convStyle: " + conversationStyle);
        } catch (Exception ex) {
            out("ViberSettings: parseCustomizationSettings: " + ex);
        }
        try {
            isJoinNotificationEnabled = Integer.parseInt(dsp.getValue(JOIN_NOTIFICATION)) > 0;
        } catch (Exception ex) {
            out("ViberSettings: parseCustomizationSettings: " + ex);
        }
        try {
            isAutoStartEnabled = Integer.parseInt(dsp.getValue(AUTO_START)) > 0;
        } catch (Exception ex) {
            out("ViberSettings: parseCustomizationSettings: " + ex);
        }
        try {
            userName = dsp.getValue(USER_NAME);
        } catch (Exception ex) {
            out("ViberSettings: parseCustomizationSettings: " + ex);
        }
        try{ 
            userPhoto = dsp.getValue(USER_PHOTO);
        } catch (Exception ex) {
            out("ViberSettings: parseCustomizationSettings: " + ex);
        }           
    }


    /**
     * Replaces the data of the first record whose type matches and commits only that index; for
     * example, an app-status record at index 0 is rewritten via setRecord on storedIDs[0]. If no
     * record has the type, a new DataString is appended and ind stays -1. commitChanges reads -1
     * as SAVE_LAST_HISTORY and adds just the new tail. Does nothing when savedSettings is null.
     */
    private void saveSettings(int type, int version, String data) {
        int ind = -1;
        synchronized (syncObj) {
            if (savedSettings != null) {
                for (int i = 0; i < savedSettings.size(); ++i) {
                    try {
                        DataString ds = (DataString) savedSettings.elementAt(i);
                        if (ds.getType() == type) {
                            ds.setData(data);
                            // After this the stored version always equals the one passed in.
                            if (ds.getVersion() != version) {
                                ds.setVersion(version);
                            }
                            out("ViberSettings: saveSettings: found: i: " + i);
                            ind = i;
                            break;
                        }
                    } catch (Exception ex) {
                        out("ViberSettings: saveSettings: " + ex.toString());
                    }
                }
                if (ind == -1) {
                    out("ViberSettings: saveSettings: not found: add to end");
                    savedSettings.addElement(new DataString(type, version, data));
                }
                commitChanges(ind);
            }
        }
    }

    /**
     * Serializes every app-status field at once, so a change to one field rewrites the whole
     * record. Booleans become 1 or 0 to match the parser.
     */
    private void saveAppStatusSettings() {
        synchronized (syncObj) {
            DataStringCreator s = new DataStringCreator();
            s.append(APP_STATE, String.valueOf(appState));
            s.append(VIBER_SERVER, String.valueOf(viberServer));
            s.append(ADDRBOOK_FLAG, (isAddrBookAccessGranted ? "1" : "0"));
            s.append(COUNTRY_CODE, registeredCountryCode);
            s.append(PHONE_NUMBER, registeredPhoneNumber);
            s.append(ROAMING_ALERT, (isRoamingAlertSuppressed ? "1" : "0"));
            s.append(CHECKUPD_TIME, String.valueOf(lastUpdateCheckingTime));
            s.append(DEBUG_MODE, isDebugModeEnabled ? "1" : "0");
            saveSettings(APP_STATUS_SETTINGS, SETTINGS_VERSION, s.getData());
        }
    }

    /**
     * Builds the full customization record, again writing booleans as 1 or 0 so
     * parseCustomizationSettings reads them back with the greater-than-zero test.
     */
    private void saveCustomizationSettings() {
        synchronized (syncObj) {
            DataStringCreator s = new DataStringCreator();
            s.append(CONVERSATION_STYLE, String.valueOf(conversationStyle));
            s.append(JOIN_NOTIFICATION, String.valueOf(isJoinNotificationEnabled ? 1 : 0));
            s.append(AUTO_START, String.valueOf(isAutoStartEnabled ? 1 : 0));            
            
            s.append(USER_NAME, userName);
            s.append(USER_PHOTO, userPhoto);
            
            saveSettings(CUSTOMIZATION_SETTINGS, SETTINGS_VERSION, s.getData());
        }
    }


    /**
     * Values other than the two known styles are ignored without error, and an unchanged style
     * causes no write.
     */
    public void setConversationStyle(int style) {
        switch (style) {
            case CONVERSATION_STYLE_BUBBLES:
            case CONVERSATION_STYLE_STRIPES:
                synchronized (syncObj) {
                    if (style != conversationStyle) {
                        conversationStyle = style;
                        saveCustomizationSettings();
                    }
                }
                break;
        }
    }
    
    public int getConversationStyle() {
        synchronized (syncObj) {
            return conversationStyle;
        }
    }

    public boolean getReceiveContactJoined() {
        synchronized (syncObj) {
            return isJoinNotificationEnabled;
        }
    }

    public void setReceiveContactJoined(boolean enabled) {
        synchronized (syncObj) {
            if (enabled != isJoinNotificationEnabled) {
                isJoinNotificationEnabled = enabled;
                saveCustomizationSettings();
            }
        }
    }

    public int getAppState() {
        synchronized (syncObj) {
            return appState;
        }
    }

    /**
     * Unknown states are silently dropped; only a real change rewrites the app-status record.
     */
    public void setAppState(int state) {
        switch (state) {
            case APP_STATE_ENTER_CODE:
            case APP_STATE_INITIAL:
            case APP_STATE_REGISTERED:
            case APP_STATE_SETUP:
                synchronized (syncObj) {
                    if (state != appState) {
                        appState = state;
                        saveAppStatusSettings();
                    }
                }
                break;
        }
    }

    public boolean isAccessGranted() {
        synchronized (syncObj) {
            return isAddrBookAccessGranted;
        }
    }

    public void setIsAccessGranted(boolean accessGranted) {
        synchronized (syncObj) {
            if (accessGranted != isAddrBookAccessGranted) {
                isAddrBookAccessGranted = accessGranted;
                saveAppStatusSettings();
            }
        }
    }

    public String getCountryCode() {
        synchronized (syncObj) {
            return registeredCountryCode;
        }
    }

    public String getPhoneNumber() {
        synchronized (syncObj) {
            return registeredPhoneNumber;
        }
    }

    /**
     * Saves even when both values are unchanged.
     */
    public void setRegistrationInfo(String countryCode, String phoneNumber) {
        synchronized (syncObj) {
            registeredCountryCode = countryCode;
            registeredPhoneNumber = phoneNumber;
            saveAppStatusSettings();
        }
    }

    /**
     * Empties the list, including screen data, and rewrites the store with zero records, leaving
     * storedIDs empty. Fields return to defaults but are not written until the next setter call.
     * For example, setAppState(1) then finds no type-0 record, appends one at index 0, and
     * SAVE_LAST_HISTORY adds it starting from storedIDs size 0.
     */
    public void restoreDefaultSettings() {
        synchronized (syncObj) {
            if (savedSettings != null) {
                savedSettings.removeAllElements();
                commitChanges(SAVE_ALL_HISTORY);
            }
            setDefaultSettings();
        }
    }

    /**
     * Resets only the customization fields and writes that record at once; app status and screen
     * data stay as they are.
     */
    public void restoreDefaultCustomSettings() {
        synchronized (syncObj) {
            setDefaultCustomSettings();
            saveCustomizationSettings();
        }
    }

    /**
     * Returns the stored DataString itself, not a copy. Returns null when the type is not a screen
     * type or nothing has been saved for it yet.
     */
    public DataString getScreenData(int screenType) {
        DataString res = null;
        switch (screenType) {
            case SETUP_SCREEN_SETTINGS:
            case ENTER_CODE_SCREEN_SETTINGS:
                synchronized (syncObj) {
                    if (savedSettings != null) {
                        for (int i = 0; i < savedSettings.size(); ++i) {
                            try {
                                DataString ds = (DataString) savedSettings.elementAt(i);
                                if (ds.getType() == screenType) {
                                    res = ds;
                                    break;
                                }
                            } catch (Exception ex) {
                                out("ViberSettings: getScreenData: " + ex);
                            }
                        }
                    }
                }
                break;
        }        
        return res;
    }

    /**
     * Only the two screen types are accepted. The string is stored as given, with the caller's
     * version, and other types are ignored.
     */
    public void setScreenData(int screenType, int version, String screenData) {
        switch (screenType) {
            case SETUP_SCREEN_SETTINGS:
            case ENTER_CODE_SCREEN_SETTINGS:
                saveSettings(screenType, version, screenData);
                break;
        }
    }

    public boolean getRoamingAlertSupressed() {
        synchronized (syncObj) {
            return isRoamingAlertSuppressed;
        }
    }

    public void setRoamingAlertSupressed(boolean suppressed) {
        synchronized (syncObj) {
            if (suppressed != isRoamingAlertSuppressed) {
                isRoamingAlertSuppressed = suppressed;
                saveAppStatusSettings();
            }
        }
    }

    public boolean isAutoStartEnabled() {
        synchronized(syncObj) {
            return isAutoStartEnabled;
        }
    }

    public void setAutoStartEnabled(boolean autoStartEnabled) {
        synchronized(syncObj) {
            if (autoStartEnabled != isAutoStartEnabled) {
                isAutoStartEnabled = autoStartEnabled;
                saveCustomizationSettings();
            }
        }        
    }

    public String getUserName() {
        synchronized (syncObj) {
            return userName;            
        }
    }

    /**
     * Returns true only when the name changed and was saved. newUserName must not be null, since
     * equals is called on it.
     */
    public boolean updateUserName(String newUserName) {
        synchronized (syncObj) {
            if (!newUserName.equals(userName)) {
                userName = newUserName;
                saveCustomizationSettings();
                return true;
            }
            return false;
        }
    }

    public String getUserPhoto() {
        synchronized (syncObj) {
            return userPhoto;                
        }
    }

    /**
     * Treats null as a distinct value. A change from or to null, or between two different strings,
     * saves and returns true; two nulls or two equal strings do nothing and return false.
     */
    public boolean updateUserPhoto(String newPhoto) {
        boolean needSaving = false;
        synchronized (syncObj) {
            if (userPhoto == null && newPhoto != null || userPhoto != null && newPhoto == null) {
                needSaving = true;
            } else {
                if (userPhoto != null && !userPhoto.equals(newPhoto)) {
                    needSaving = true;
                }
            }
            if (needSaving) {
                userPhoto = newPhoto;
                saveCustomizationSettings();
            }            
            return needSaving;
        }
    }

    /**
     * Only the three known server values are accepted; others are ignored without a write.
     */
    public void setViberServer(int server) {
        switch (server) {
        case SERVER_PRODUCTION:
        case SERVER_INTEGRATION:
        case SERVER_DEVELOPMENT:
            synchronized (syncObj) {
                if (server != viberServer) {
                    viberServer = server;
                    saveAppStatusSettings();
                }
            }
            break;
        }
    }
    
    public int getViberServer() {
        synchronized (syncObj) {
            return viberServer;
        }
    }

    public long getLastUpdateCheckingTime() {
        synchronized (syncObj) {
            return lastUpdateCheckingTime;
        }
    }

    /**
     * Saves only on change; the time is persisted as its decimal string and read back with
     * Long.parseLong.
     */
    public void setLastUpdateCheckingTime(long time) {
        synchronized (syncObj) {
            if (time != lastUpdateCheckingTime) {
                lastUpdateCheckingTime = time;
                saveAppStatusSettings();
            }
        }
    }

    public boolean getDebugModeEnabled() {
        synchronized (syncObj) {
            return isDebugModeEnabled;
        }
    }

    /**
     * Saves only on change, writing the flag as 1 or 0 in the app-status record.
     */
    public void setDebugModeEnabled(boolean enabled) {
        synchronized (syncObj) {
            if (enabled != isDebugModeEnabled) {
                isDebugModeEnabled = enabled;
                saveAppStatusSettings();
            }
        }
    }

    /**
     *
     * @param ind index of item in memory, which is going to be saved to storage
     * 0 <= ind < savedSettings.size() - saves the item only,
     * ind == -1 - save all further history
     * savedSettings.size() <= ind - throw exception
     * ind == -2 - save all history
     */
    private void commitChanges(int ind) {
        // Reopens the store for every commit. For SAVE_ALL_HISTORY the store is closed, deleted
        // and recreated, then every entry is added in list order and storedIDs is rebuilt with the
        // new IDs, so earlier IDs no longer apply. Any exception is logged and not rethrown, so
        // memory keeps the new value even if the write did not happen.
        synchronized (syncObj) {
            try {
                openStorage();
                if (ind == SAVE_ALL_HISTORY) {
                    closeStorage();
                    deleteStorage();
                    openStorage();
                    storedIDs = new Vector();
                    out("ViberSettings: commitChanges: SAVE_ALL_HISTORY: size: " + savedSettings.size());
                    for (int i = 0; i < savedSettings.size(); ++i) {
                        byte[] newBytes = savedSettings.elementAt(i).toString().getBytes();
                        int id = storage.addRecord(newBytes, 0, newBytes.length);
                        storedIDs.addElement(new IDValue(id));
                    }
                } else if (ind == SAVE_LAST_HISTORY) {
                    // Entries from index storedIDs.size() upward are the ones not yet written; for
                    // example, with 2 IDs and 3 entries, only entry 2 is added.
                    int startInd = storedIDs.size();
                    out("ViberSettings: commitChanges: SAVE_LAST_HISTORY: size: " + (savedSettings.size() - startInd));
                    for (int i = startInd; i < savedSettings.size(); ++i) {
                        byte[] newBytes = savedSettings.elementAt(i).toString().getBytes();
                        int id = storage.addRecord(newBytes, 0, newBytes.length);
                        storedIDs.addElement(new IDValue(id));
                    }
                } else {
                    out("ViberSettings: commitChanges: with ind: " + ind);
                    // The record ID at the same position is overwritten in place with setRecord,
                    // so the record keeps its ID. An index past the lists throws and is logged by
                    // the catch below.
                    int id = ((IDValue) (storedIDs.elementAt(ind))).getValue();
                    byte[] newBytes = savedSettings.elementAt(ind).toString().getBytes();
                    storage.setRecord(id, newBytes, 0, newBytes.length);
                }

                closeStorage();
            } catch (Exception ex) {
                out("ViberSettings: failed to commit changes: " + ex);
            }
        }
    }

    /**
     * Wraps a record ID so it can be kept in a Vector, which holds objects only.
     */
    private static class IDValue {

        private int val;

        public IDValue(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }

        public void setValue(int val) {
            this.val = val;
        }
    }
}
