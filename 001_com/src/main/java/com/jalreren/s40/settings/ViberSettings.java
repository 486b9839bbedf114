/*
 * Keeps the app's settings in one RMS record store and copies them into fields guarded by lock.
 * The records vector holds the entries as CodeEntry objects keyed by code: 0 is app status, 1 is
 * customization and 2 is screen data. recordRefs holds the matching record ids at the same
 * indexes. The constructor loads the store and parses it. Each setter changes a field, rebuilds
 * the entry text with ParamBuilder, and then saveRecord updates or appends that entry before
 * commitChanges writes it back. One shared instance is built when getInstance first loads
 * SingletonHolder.
 */
package com.jalreren.s40.settings;

import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.ItemList;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ParamBuilder;
import com.jalreren.s40.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ViberSettings {

	/**
	 * The store is open only inside loadRecords and commitChanges. closeStore sets rs back to
	 * null, so no other method can rely on it.
	 */
	private RecordStore rs = null;
	
	/**
	 * Holds one CodeEntry per stored record. It stays null when nothing could be loaded, and the
	 * constructor treats that as a first run.
	 */
	private Vector records = null;
	/**
	 * Runs parallel to records: element i holds the record id of records element i. commitChanges
	 * relies on this when it rewrites a single entry in place.
	 */
	private Vector recordRefs = null;
	/** Mandatory settings **/
	private int appState = 0;
	private int appBgState = 0;
	private int viberServer = 0;
	private boolean analyticsEnabled = true;
	private boolean addrBookAccess = false;
	private String countryCode = null;
	private String phoneNumber = null;
	private boolean roamingSuppressed = false;
	private long lastUpdateCheck = 0L;
	private boolean debugMode = false;
	/** Logging */
	private String logFileName = "";

	/** Optional settings */
	private int convStyle = 0;
	private boolean joinNotification = true;
	private boolean autoStart = true;
	/**
	 * Guards all settings fields and both vectors. Setters call the save methods while holding it,
	 * which works because Java monitors are reentrant.
	 */
	private Object lock = new Object();

	private String userName = "";

	private String userPhoto = null;
	
	/**
	 * Shared by all callers; clearInstance is the only method here that touches it.
	 */
	public static Image image = null;
 
	private String nid = "0";
	
	private void openStore() {
		try {
			// The same store name is deleted in commitChanges, so the two must stay equal. Passing
			// true creates the store when it is missing, and a failure leaves rs null.
			rs = RecordStore.openRecordStore("0xa21e68db455cfa63L", true);
		} catch (Exception e) {
			Logger.log("INFO", "ViberSettings: openRecord: " + e.toString());
		}
	}

	private void closeStore() {
		try {
			this.rs.closeRecordStore();
		} catch (Exception e) {
			Logger.log("INFO", "ViberSettings: closeRecord: " + e.toString());
		} finally {
			// Clearing rs even when closing fails keeps a stale handle from being used again.
			this.rs = null;
		}
	}

	private void loadRecords() {
		openStore();
		try {
			// An empty store returns early and leaves records null, so the constructor runs its
			// first-run setup.
			if (rs.getNumRecords() <= 0) {
				return;
			}

			// The comparator calls every pair PRECEDES, so the order does not come from the record
			// contents.
			RecordEnumeration re = rs.enumerateRecords(null,
					new SettingsRecordComparator(this), false);
			records = new Vector();
			recordRefs = new Vector();
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();
				// Ids and entries are added together so the two vectors stay aligned by index.
				recordRefs.addElement(new RecordRef(recId));
				records.addElement(new CodeEntry(new String(rs
						.getRecord(recId))));
			}

		} catch (Exception e) {
			Logger.log("INFO", "ViberSettings: getStorageContent: "
					+ e.toString());
		} finally {
			closeStore();
		}
	}
	
	ViberSettings() {
		// Defaults are set first so that any field missing from the stored text keeps its default.
		resetState();

		try {
			loadRecords();
			if ((records != null) && (records.size() > 0)) {
				parseSettings();
			}
		} catch (Exception e) {
			Logger.log("INFO", "ViberSettings: ViberSettings: " + e);
		}

		// records is null both when the store was empty and when loading failed before the vectors
		// were created. In either case the store is rebuilt from the ItemList items.
		final boolean isFirstRun = (records == null);
		if (isFirstRun) {
			
			ItemList initList = new ItemList(1);
			records = initList.getItems();
			try {
				// SAVE_ALL_HISTORY deletes and rewrites the whole store, which gives recordRefs an
				// id for every seeded entry.
				commitChanges(SAVE_ALL_HISTORY);
			} catch (Exception e) {
				Logger.log("INFO", "ViberSettings: failed to init storage: " + e);
			}
		}

	}

	public static ViberSettings getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Only the static image is cleared; the singleton itself stays in place.
	 */
	public static void clearInstance() {
		
		image = null;
	}

	private void parseSettings() {
		synchronized (lock) {
			if (records == null) {
				return;
			}
			// Each entry is parsed inside its own try, so a bad entry is logged and the rest still
			// load. Codes other than 0 and 1 are skipped here.
			for (int i = 0; i < records.size(); i++) {
				try {
					CodeEntry entry = (CodeEntry) records.elementAt(i);
					switch (entry.getCode()) {
					case 1:
						parseCustomizationSettings(entry.getLabel());
						break;
					case 0:
						parseAppStatusSettings(entry.getLabel());
						break;
					}
				} catch (Exception e) {
					Logger.log("INFO",
							"ViberSettings: pasreSettings: " + e.toString());
				}
			}
		}
	}
	
	private void parseCustomizationSettings(String paramStr) {
		Logger.log("INFO", "ViberSettings: parseCustomizationSettings()");
		// Each field sits in its own try. If a number fails to parse, for example because its key
		// is missing, that field keeps the value resetDefaults gave it.
		KeyValueStore params = new KeyValueStore(paramStr);
		// convStyle
		try {
			convStyle = Integer.parseInt(params.getValue("style"));
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: convStyle: "
							+ convStyle);
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
		// joinNotification
		try {
			// Stored as 1 or 0, but any value above zero reads as true, so 2 would also enable it.
			joinNotification = (Integer.parseInt(params
					.getValue("join_notification")) > 0);
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
		try {
			autoStart = (Integer.parseInt(params.getValue("auto_start")) > 0);
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
		try {
			userName = params.getValue("user_name");
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
		try {
			userPhoto = params.getValue("user_photo");
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
		try {
			nid = params.getValue("nid");
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseCustomizationSettings: " + e);
		}
	

	}

	/**
	 * appBgState and logFileName are not reset here, so after clearAll they keep their current
	 * values.
	 */
	private void resetState() {
		synchronized (lock) {
			appState = 0;
			viberServer = SERVER_PRODUCTION;
			addrBookAccess = false;
			countryCode = null;
			phoneNumber = null;
			roamingSuppressed = false;
			lastUpdateCheck = 0L;
			debugMode = false;
			analyticsEnabled = true;
			resetDefaults();
		}
	}

	
	/**
	 * Restores the customization fields that saveCustomization writes, and also analyticsEnabled.
	 */
	private void resetDefaults() {
		convStyle = 0;
		joinNotification = true;
		autoStart = true;
		userName = "";
		analyticsEnabled = true;
		userPhoto = null;
		nid = "0";

	
	}
	/**
	 * Updates the first entry with the given code, or appends a new one, and then writes only that
	 * change. ind stays -1, which equals SAVE_LAST_HISTORY, when nothing matched, so commitChanges
	 * appends. For example, with entries for codes 0 and 1, saving code 2 appends at index 2 and
	 * adds one record.
	 */
	private void saveRecord(int code, int mode, String param) {
		synchronized (lock) {
			// A null records vector means nothing was loaded or seeded, and nothing is saved then.
			if (records == null) {
				return;
			}
			boolean found = false;
			int ind = -1;
			for (int i = 0; i < records.size(); i++) {
				try {
					CodeEntry entry = (CodeEntry) records.elementAt(i);
					if (entry.getCode() == code) {
						found = true;
						entry.setLabel(param);
						if (entry.getMode() != mode) {
							entry.setMode(mode);
						}
						Logger.log("INFO",
								"ViberSettings: saveSettings: found: i: " + i);
						ind = i;
						break;
					}
				} catch (Exception e) {
					Logger.log("INFO",
							"ViberSettings: saveSettings: " + e.toString());
				}
			}
			if (!found) {
				Logger.log("INFO",
						"ViberSettings: saveSettings: not found: add to end");
				records.addElement(new CodeEntry(code, mode, param));
			}
			commitChanges(ind);
		}
	}

	/**
	 * Writes every app-status field into one text and stores it as the code 0 entry. Any setter
	 * that changes one of these fields rewrites the whole entry.
	 */
	private void saveAppStatus() {
		synchronized (lock) {
			ParamBuilder builder = new ParamBuilder();
			builder.add("app_state", String.valueOf(appState));
			builder.add("app_bg_state", String.valueOf(appBgState));
			builder.add("log_name", logFileName);
			builder.add("server", String.valueOf(viberServer));
			builder.add("addrbook", addrBookAccess ? "1" : "0");
			builder.add("country_code", countryCode);
			builder.add("phone_number", phoneNumber);
			builder.add("roaming", roamingSuppressed ? "1" : "0");
			builder.add("checkupd_time", String
					.valueOf(lastUpdateCheck));
			builder.add("debug_mode", debugMode ? "1" : "0");
			builder.add("analyticstoggle", analyticsEnabled ? "1" : "0");

			
			saveRecord(REC_CODE_APP_STATE, REC_MODE_MANDATORY, builder
					.getText());
		}
	}

	/**
	 * The keys written here must match the ones parseCustomizationSettings reads back.
	 */
	private void saveCustomization() {
		synchronized (lock) {
			ParamBuilder builder = new ParamBuilder();
			builder.add("style", String.valueOf(convStyle));
			builder.add("join_notification", String
					.valueOf(joinNotification ? 1 : 0));
			builder.add("auto_start", String
					.valueOf(autoStart ? 1 : 0));
			builder.add("user_name", userName);
			builder.add("user_photo", userPhoto);
			builder.add("nid", nid);
			saveRecord(REC_CODE_CUSTOMIZATION, REC_MODE_MANDATORY, builder
					.getText());
		}
	}

	// custom logic
	public final int getConvStyle() {
		synchronized (lock) {
			return convStyle;
		}
	}

	public final boolean isJoinNotification() {
		synchronized (lock) {
			return joinNotification;
		}
	}

	/**
	 * The store is written only when the value actually changes.
	 */
	public final void setJoinNotification(boolean joinNotification) {
		synchronized (lock) {
			if (joinNotification != this.joinNotification) {
				this.joinNotification = joinNotification;
				saveCustomization();
			}
		}
	}

	private void parseAppStatusSettings(String paramStr) {
		KeyValueStore params = new KeyValueStore(paramStr);

		try {
			appState = Integer.parseInt(params
					.getValue("app_state"));
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseAppStatusSettings: appState: " + e);

		}
		try {
			appBgState = Integer.parseInt(params
					.getValue("app_bg_state"));
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseAppStatusSettings: appState: " + e);

		}
		try {
			// getLogFileName makes and saves a new name when this value is null or empty.
			logFileName = params.getValue("log_name");
			com.ui.screen.Logger.log("this.logFileName  :  "+this.logFileName);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("INFO", "ViberSettings: parseAppStatusSettings: logName: "
														+ e);
		}
		try {
			viberServer = Integer.parseInt(params
					.getValue("server"));
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseAppStatusSettings: viberServer: " + e);
		}
		try {
			addrBookAccess = (Integer.parseInt(params
					.getValue("addrbook")) > 0);
		} catch (Exception e) {
			Logger
					.log("INFO",
							"ViberSettings: parseAppStatusSettings: isAddrBookAccessGranted: "
									+ e);
		}
		// These two reads sit outside any try. An exception here ends parsing of this entry in
		// parseSettings, and roaming, checkupd_time and analyticstoggle then keep their previous
		// values.
		countryCode = params.getValue("country_code");
		phoneNumber = params.getValue("phone_number");
		try {
			roamingSuppressed = (Integer
					.parseInt(params.getValue("roaming")) > 0);
		} catch (Exception e) {
			Logger
					.log("INFO",
							"ViberSettings: parseAppStatusSettings: isRoamingAlertSuppressed: "
									+ e);
		}
		try {
			lastUpdateCheck = Long.parseLong(params
					.getValue("checkupd_time"));
		} catch (Exception e) {
			Logger
					.log("INFO",
							"ViberSettings: parseAppStatusSettings: lastUpdateCheckingTime: "
									+ e);
			
		}
		try {
			// the stored debug flag is not read back
			debugMode = false;
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseAppStatusSettings: isDebugModeEnabled: "
							+ e);
		}
		try {
			analyticsEnabled = (Integer.parseInt(params
					.getValue("analyticstoggle")) > 0);
		} catch (Exception e) {
			Logger.log("INFO",
					"ViberSettings: parseAppStatusSettings: isAnalyticsEnabled: "
							+ e);
		}

		

	}

	public final int getAppState() {
		synchronized (lock) {
			return appState;
		}
	}

	public final void setAppState(int appState) {
		// Only states 0 to 3 are accepted; any other value is ignored and nothing is saved.
		switch (appState) {
		case 0:
		case 1:
		case 2:
		case 3:
			synchronized (lock) {
				if (appState != this.appState) {
					this.appState = appState;
					saveAppStatus();
				}
			}
			break;
		}
	}

	// mandatory params:
	public final boolean isAddrBookAccess() {
		synchronized (lock) {
			return addrBookAccess;
		}
	}

	public final void setAddrBookAccess(boolean addrBookAccess) {
		synchronized (lock) {
			// the argument is ignored: access can only be granted here
			if (!this.addrBookAccess) {
				this.addrBookAccess = true;
				saveAppStatus();
			}
		}
	}

	public final String getCountryCode() {
		synchronized (lock) {
			return countryCode;
		}
	}

	/**
	 * Returns the phone number used to create the current client.
	 */
	public final String getRegisteredPhoneNumber() {
	    synchronized(lock) {
	        try {
	            // Opens a separate store without creating it. A missing store throws
	            // RecordStoreNotFoundException, and the method then falls back to phoneNumber.
	            RecordStore registeredStore = RecordStore.openRecordStore("registeredPhoneNumber", false);
	            String registeredPhoneNumber = null;

	            // A store that exists but is empty returns null rather than the fallback.
	            if (registeredStore.getNumRecords() > 0) {
	                RecordEnumeration re = registeredStore.enumerateRecords(null,
	                        new HistoryRecordComparator(this), false);
	                if (re.hasNextElement()) {
	                    // Only the first record the enumeration yields is used, decoded with the
	                    // platform default charset.
	                    registeredPhoneNumber = new String(re.nextRecord());
	                }
	            }

	            registeredStore.closeRecordStore();
	            return registeredPhoneNumber;
	        }
	        catch (RecordStoreNotFoundException e) {
	            Logger.describeError(e);
	        }
	        catch (RecordStoreFullException e) {
	            Logger.describeError(e);
	        }
	        catch (RecordStoreException e) {
	            Logger.describeError(e);
	        }
	        
	        return phoneNumber;
	    }
	}

	/**
	 * Returns the phone number the user entered at setup (without the country code).
	 */
	public final String getPhoneNumber() {
		synchronized (lock) {
			return phoneNumber;
		}
	}

	public final void setCountryAndPhone(String countryCode,
			String phoneNumber) {
		synchronized (lock) {
			// Saves even when both values are unchanged.
			this.countryCode = countryCode;
			this.phoneNumber = phoneNumber;
			saveAppStatus();
		}
	}

	/**
	 * Empties records and rewrites the store with no entries, then restores the default fields.
	 * Later saves find no entries and append each one again.
	 */
	public final void clearAll() {
		synchronized (lock) {
			if (records != null) {
				records.removeAllElements();
				commitChanges(SAVE_ALL_HISTORY);
			}
			resetState();
		}
	}

	public final void resetCustomization() {
		synchronized (lock) {
			resetDefaults();
			saveCustomization();
		}
	}

	/**
	 * screenId is not used; the first matching entry is returned, or null if there is none.
	 */
	public final CodeEntry getScreenData(int screenId) {
		CodeEntry screenData = null;
		synchronized (lock) {
			if (records != null) {
				for (int i = 0; i < records.size(); i++) {
					try {
						CodeEntry entry = (CodeEntry) records.elementAt(i);
						// screen data is kept in the record with code 2
						if (entry.getCode() == 2) {
							screenData = entry;
							break;
						}
					} catch (Exception e) {
						Logger.log("INFO", "ViberSettings: getScreenData: " + e);
					}
				}
			}
		}
		return screenData;
	}

	public final void saveScreenData(int screenId, int mode, String data) {
		// screenId and mode are not used; the data always goes under code 2 with mode 1.
		saveRecord(2, 1, data);
	}

	public final String getUserName() {
		synchronized (lock) {
			return userName;
		}
	}

	/**
	 * newName must not be null, since equals is called on it. Returns whether anything was saved.
	 */
	public final boolean setUserName(String newName) {
		synchronized (lock) {
			if (newName.equals(userName)) {
				return false;
			}
			userName = newName;
			saveCustomization();
			return true;
		}
	}

	public final String getUserPhoto() {
		
		System.out.println("Getting photo " + lock);
		synchronized (lock) {
		
			return userPhoto;
		}
	}

	/**
	 * Null-aware comparison. Going from null to a path, or from a path to null, counts as a
	 * change. Going from null to null, or from a path to an equal one, does not.
	 */
	public final boolean setUserPhoto(String newPath) {
		synchronized (lock) {
			boolean changed = false;
			if (userPhoto == null && newPath != null) {
				changed = true;
			} else if (userPhoto != null && newPath == null) {
				changed = true;
			} else if (userPhoto != null && !userPhoto.equals(newPath)) {
				changed = true;
			}
			if (changed) {
				userPhoto = newPath;
				saveCustomization();
			}
			return changed;
		}
	}

	public final String getNid() {
		synchronized (lock) {
			return nid;
		}
	}

	/**
	 * Saves unconditionally, unlike most setters here.
	 */
	public final void setNid(String nid) {
		synchronized (lock) {
			this.nid = nid;
			saveCustomization();
		}
	}

	public final void setViberServer(int server) {
		// Values other than the three server constants are ignored.
		switch (server) {
		case SERVER_PRODUCTION:
		case SERVER_DEV1:
		case SERVER_DEV2:
			synchronized (lock) {
				if (server != viberServer) {
					viberServer = server;
					saveAppStatus();
				}
			}
			break;
		}
	}

	public final int getViberServer() {
		synchronized (lock) {
			return viberServer;
		}
	}

	public final void setAnalyticsEnabled(boolean enabled) {
		synchronized (lock) {
			if (enabled != analyticsEnabled) {
				analyticsEnabled = enabled;
				saveAppStatus();
			}
		}
	}

	public final boolean isAnalyticsEnabled() {
		synchronized (lock) {
			return analyticsEnabled;
		}
	}

	public final boolean isDebugMode() {
		synchronized (lock) {
			return debugMode;
		}
	}

	public final void setDebugMode(boolean debugMode) {
		synchronized (lock) {
			if (debugMode != this.debugMode) {
				this.debugMode = debugMode;
				saveAppStatus();
			}
		}
	}

	public final String getLogFileName() {
		synchronized (lock) {
			// The first time, builds a name from the compact date and saves it, so later runs
			// parse back and reuse the same name.
			if (logFileName == null || logFileName.length() <= 0) {
				logFileName = "Logs_NokiaS40_MainScreen"+ Utils.formatDateCompact() + ".txt";
				
				saveAppStatus();
				
			}
		}
		return logFileName;
	}

	/**
	 * ind selects the kind of write. SAVE_ALL_HISTORY rebuilds the store, SAVE_LAST_HISTORY
	 * appends entries past the size of recordRefs, and any index from 0 up rewrites that entry in
	 * place. Failures are logged, not thrown, so callers cannot tell whether the store was
	 * written.
	 */
	private void commitChanges(int ind) {
		synchronized (lock) {
			try {
				openStore();
				if (ind == SAVE_ALL_HISTORY) {
					// RecordStore.deleteRecordStore throws while the store is open, so it is
					// closed first.
					closeStore();
					try {
						RecordStore.deleteRecordStore("0xa21e68db455cfa63L");
					} catch (Exception e1) {
						Logger
								.log("INFO",
										"ViberSettings: deleteStorage: "
												+ e1.toString());
					}
					openStore();
					// addRecord hands out new ids, so recordRefs is rebuilt to match them one for
					// one.
					recordRefs = new Vector();
					byte[] data;
					
					Logger.log("INFO", "ViberSettings: commitChanges: "
                            + "SAVE_ALL_HISTORY: size: " + records.size());
					for (int i = 0; i < records.size(); i++) {
					    String entryText = records.elementAt(i).toString();
					    data = entryText.getBytes();
					    int recordId = rs.addRecord(data, 0, data.length);
					    recordRefs.addElement(new RecordRef(recordId));					    
					}
				} else if (ind == SAVE_LAST_HISTORY) {
					// Entries at or beyond the size of recordRefs have no record yet. For example,
					// 2 refs and 3 entries writes only entry 2.
					int startSize = recordRefs.size();
					Logger.log("INFO", "ViberSettings: commitChanges: "
                            + "SAVE_LAST_HISTORY: size: " + (records.size() - startSize));
					for (int i = startSize; i < records.size(); i++) {
					    String entryText = records.elementAt(i).toString();
						byte[] data = entryText.getBytes();						
						int recordId = rs.addRecord(data, 0, data.length);
						recordRefs.addElement(new RecordRef(recordId));
					}
				} else {
					Logger.log("INFO", "ViberSettings: commitChanges: "
                            + "with ind: " + ind);
					// recordRefs must hold an id at index ind; the entry's current text replaces
					// that record.
					RecordRef ref = (RecordRef) recordRefs.elementAt(ind);
					int recordId = ref.getRecordId();
					byte[] data = records.elementAt(ind).toString().getBytes();
					rs.setRecord(recordId, data, 0, data.length);
				}
				closeStore();
			} catch (Exception e) {
				Logger.log("INFO",
						"ViberSettings: failed to commit changes: " + e);
			}
		}
	}

	/**
	 * The instance is built when getInstance first touches this class.
	 */
	private static class SingletonHolder {
		public static final ViberSettings instance = new ViberSettings();
	}

	// General Settings
	private static final int SAVE_ALL_HISTORY = -2;
	/**
	 * Negative sentinels keep these apart from record indexes. -1 also equals the starting ind in
	 * saveRecord, so a code with no match appends.
	 */
	private static final int SAVE_LAST_HISTORY = -1;

	public static final int SERVER_PRODUCTION = 0;
	public static final int SERVER_DEV1 = 1;
	public static final int SERVER_DEV2 = 2;

	/**
	 * getScreenData and saveScreenData use code 2, which has no constant here.
	 */
	public static final int REC_CODE_APP_STATE = 0;
	public static final int REC_CODE_CUSTOMIZATION = 1;

	public static final int REC_MODE_MANDATORY = 1;

	
}
