/*
 * Keeps one device key string for the process, stored as a DataString in a file under the
 * platform's private file directory. getInstance creates the single instance on first use; the
 * constructor loads the stored key, or makes and saves a new one. setDeviceKey changes the key and
 * writes it back to that file.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

public class DeviceKey {
	private DataString deviceKey;
	private String fname = System.getProperty("fileconn.dir.private") + PERSIST_KEY;
	private static final long PERSIST_KEY = -1455300704334166025L;
	
	private static final int DEVICE_KEY_TYPE = 0; 
	private static final int DEVICE_KEY_VERSION = 1;
	
	private static volatile DeviceKey instance;
	
	static Class keyClass;

	/**
	 * Loads the stored device key or creates a new one 
	 */	
	private DeviceKey() {
		// The file must hold exactly one element: a longer list throws and is swallowed, so an
		// unreadable, empty or over-full file all end with deviceKey null and a fresh key.
		try {
			Vector devKeys = FileUtils.readFromFile(fname);
			if (devKeys !=null && devKeys.size() > 0) { 
				if (devKeys.size() == 1)
					deviceKey = (DataString)devKeys.elementAt(0);
				else 
					throw new ViberIOException("bad file");				
			}
		} catch (Exception e) {
		}
		
		//if there is no key => create a new one
		if (deviceKey == null) {
			// A new key is built with type 0 and version 1, then written out at once.
			deviceKey = new DataString(DEVICE_KEY_TYPE, DEVICE_KEY_VERSION);
			try {
				save();
			} catch (Exception e) {
				Logger.print("DeviceKey: failed to save data: " + e);
			}
		}
	}
	
	public static DeviceKey getInstance() {
        // Double-checked locking on the class object; instance is volatile, so other threads see
        // the finished object.
        if (instance == null) {
            Class clazz = keyClass;
            if (clazz == null)
                try{
                	clazz = Class.forName("com.jalreren.s40.viberapi.DeviceKey");                    
                } catch(ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            	
                keyClass = clazz;
            synchronized (clazz)
            {
                if (instance == null)
                {
                    instance = new DeviceKey();
                }
            }
        }        
        return instance;
	}
	
	/**
	 * Getter for deviceKey
	 * 
	 * @return deviceKey
	 */	
	public synchronized String getDeviceKey() {
		// deviceKey is never null here, because the constructor always loads or creates one.
		String res = deviceKey.getData(); 
		return res;
	}
	
	/**
	 * Setter for deviceKey
	 * 
	 * @param deviceKey
	 */
	public synchronized void setDeviceKey(String deviceKey) {
		this.deviceKey.setData(deviceKey);
		
		try {
			// save reports its own errors, so a failed write leaves the new value in memory only.
			save();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Save object to file system
	 */
	private synchronized void save() {
		try {
			FileUtils.writeToFile(fname, this.deviceKey);
		} catch (Exception e) {
			System.out.println("DeviceKey: error while saving: " + e.toString());
		}
	}
}
