/*
 * Keeps one access token as a DataString, loaded from a file in the private file directory on
 * first use and written back after each change. getInstance lazily builds the single instance
 * under a lock on the class object. The constructor reads the file, and if it is absent, empty or
 * unreadable it starts a blank token of type 0, version 1 and saves it. refreshToken derives a new
 * token from a server challenge with two HMAC-SHA256 rounds and saves it; clear empties it and
 * saves.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

public class AppToken {
	private static final int TOKEN_TYPE    = 0;
	private static final int TOKEN_VERSION = 1;
	
	private static final long PERSIST_KEY = 105398027775184178l;

	private DataString accessToken = null;
	
	/**
	 * The file name is the private file-connection directory property followed by the decimal
	 * digits of PERSIST_KEY.
	 */
	private String fname = System.getProperty("fileconn.dir.private") + PERSIST_KEY;
	
	private void out(String s) {
		Logger.print("AppToken: " + s);
	}
	
	static Class tokenClass;
	private static volatile AppToken instance = null;
	
	private AppToken() {
		
		try {
			Vector dat = FileUtils.readFromFile(fname);
			if (dat != null && dat.size() > 0) {
				// A file holding more than one record counts as malformed; the throw lands in the
				// catch below and leaves accessToken null, so a fresh token is made.
				if (dat.size() > 1) {
					throw new ViberIOException("bad file");
				} else {
					DataString dstr = (DataString)dat.elementAt(0);
					accessToken = dstr;
				}
			}
		} catch (Exception e) {
			// unreadable or malformed file: a fresh token is created below
		}
		if (null == accessToken) {
			accessToken = new DataString(TOKEN_TYPE, TOKEN_VERSION);
			try {
				// A failed save is only logged; the new token still serves from memory for this
				// run.
				save();
			} catch (Exception e) {
				Logger.print("AppToken: failed to save data: " + e);
			}
		}
	}
	
	public static AppToken getInstance() {
		if (instance == null) {
			Class cls = tokenClass;
			if (cls == null) {
				try {
					cls = Class.forName("com.jalreren.s40.viberapi.AppToken");
				} catch (java.lang.ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
				tokenClass = cls;
			}
			synchronized(cls) {
				// The second null check inside the lock keeps two threads that both saw null from
				// building two instances.
				if (instance == null) {
					instance = new AppToken();
				}
					
			}
		}
		return instance;
		
	}

	public synchronized void refreshToken(String challenge) {
		DeviceKey  device_key = DeviceKey.getInstance();
		// AT = HMAC-SHA256(HMAC, challenge)
		// HMAC = HMAC-SHA256(Developer Key, UDID+Device key)
		String HMAC = GeneralInfoHelper.getHMAC_SHA256(
				GeneralInfoHelper.getDeveloperKey(), 
				HexCodec.getInstance().hexToBytes(
						GeneralInfoHelper.getUDID() + device_key.getDeviceKey()));
		// The second round keys HMAC-SHA256 with the decoded first result over the hex-decoded
		// challenge.
		String AT = GeneralInfoHelper.getHMAC_SHA256(
				HexCodec.getInstance().hexToBytes(HMAC), HexCodec.getInstance().hexToBytes(challenge));
		accessToken.setData(AT);
		out("refreshToken(): token refreshed");
		save();
	}
	
	public String getAccessToken() {
		return accessToken.getData();
	}
	
	private synchronized void save() {
		try {
			FileUtils.writeToFile(fname, accessToken);
		} catch (Exception e) {
			Logger.print("AppToken: error while saving: " + e.toString());
			
		}
	}
	
	public synchronized void clear() {
		// The same DataString is kept with an empty value, and the file is overwritten rather than
		// deleted.
		accessToken.setData("");
		out("clear() : token: " + accessToken.getData());
		save();
	}
}
