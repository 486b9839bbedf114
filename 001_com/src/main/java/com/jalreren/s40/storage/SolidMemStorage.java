/*
 * Stores key/value objects in a Hashtable held in memory and written to a single file through the
 * FileConnection API. open() loads the table from the file. If reading fails in any way, open()
 * falls back to reset(), which writes an empty table and so replaces the file. put, get, remove
 * and values work only on memory and throw until the storage is opened. Nothing reaches the file
 * until save() or reset() runs, and every public method synchronizes on the instance.
 */
package com.jalreren.s40.storage;

import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Hashtable kept in memory and written whole to one file; every access must follow open() or
 * reset().
 */
public class SolidMemStorage
{
    /**
     * Replaced whole by open() and reset(); put, get and remove change only this in-memory copy.
     */
    private Hashtable storage;
    /**
     * Set by open() and reset() and never cleared, so once opened the instance stays usable.
     */
    private boolean opened = false;
    private String fileName;
    
    public SolidMemStorage(final String fileName) {
        super();
        this.fileName = fileName;
        this.storage = new Hashtable();
    }
    
    public synchronized boolean isOpen() {
        return opened;
    }
    
    public synchronized void reset()

	{
		storage = new Hashtable();
		// Writing the empty table overwrites whatever the file held, so reset() discards stored
		// data.
		writeToFile(storage);
		opened = true;
	}
    
    public synchronized void open() {
        try {
            // A file holding something other than a Hashtable fails this cast, reaches the catch
            // and is reset to empty.
            this.storage = (Hashtable)readFromFile();
            // A null result gives an empty table in memory and leaves the file as it is.
            if (this.storage == null) {
                this.storage = new Hashtable();
            }
            this.opened = true;
        }
        catch (Exception exp) {
            log("open(): " + exp);
            // Any read failure, a missing file included, replaces the file with an empty table.
            this.reset();
        }
    }
    
    public synchronized void save() {
        // Write errors are only logged, so callers get no sign that the save failed.
        writeToFile(this.storage);
    }
    
    public synchronized void put(final Object key, final Object value) throws IllegalAccessException {
        if (!this.isOpen()) {
            throw new IllegalAccessException("not opened!");
        }
        this.storage.put(key, value);
    }
    
    public synchronized Object get(final Object key) throws IllegalAccessException {
        if (!this.isOpen()) {
            throw new IllegalAccessException("not opened!");
        }
        return this.storage.get(key);
    }
    
    public synchronized Object remove(final Object key) throws IllegalAccessException {
        if (!this.isOpen()) {
            throw new IllegalAccessException("not opened!");
        }
        return this.storage.remove(key);
    }
    
    public synchronized Vector values() throws IllegalAccessException {
        if (!this.isOpen()) {
            throw new IllegalAccessException("not opened!");
        }
        final Vector result = new Vector();
        if (this.storage == null) {
            return result;
        }
        // Values come back in the Hashtable's key order, which is unspecified.
        final Enumeration keys = this.storage.keys();
        while (keys.hasMoreElements()) {
            result.addElement(this.storage.get(keys.nextElement()));
        }
        return result;
    }
    
    private void writeToFile(final Object obj) {
        FileConnection fconn = null;
        DataOutputStream output = null;
        try {
            // Mode 3 is Connector.READ_WRITE, which is needed to create or truncate the file.
            fconn = (FileConnection)Connector.open(fileName, 3);
            if (!fconn.exists()) {
                fconn.create();
            }
            else {
                // Truncating first stops bytes from a longer old table from trailing the new data.
                fconn.truncate(0L);
            }
            output = new DataOutputStream(fconn.openOutputStream());
            Utils.writeObject(obj, output);
            output.flush();
        }
        catch (Exception e) {
            log("exception while writing to file: " + e.toString());
        }
        finally {
            try {
                // The stream is closed before the connection it came from.
                if (output != null) {
                    output.close();
                }
                if (fconn != null) {
                    fconn.close();
                }
            }
            catch (IOException e2) {
                log("exception while closing writable file: " + e2.toString());
            }
        }
    }
    
    private void log(final String text) {
        Logger.log("INFO", "SolidMemStorage: " + this.fileName + ": " + text);
    }
    
    /**
     * Both I/O failures and a missing file surface as IOException, which open() handles by
     * resetting.
     */
    private Object readFromFile() throws IOException {
        Object result = null;
        FileConnection fconn = null;
        DataInputStream input = null;
        try {
            // Mode 1 is Connector.READ.
            fconn = (FileConnection)Connector.open(this.fileName, 1);
            if (fconn.exists()) {
                input = new DataInputStream(fconn.openInputStream());
                result = Utils.readObject(input);
            }
            else {
                // Caught just below and rethrown as an IOException with the same message.
                throw new IllegalArgumentException("file doesn't exist");
            }
        }
        catch (IOException e) {
            this.log("exception while read from file 1: " + e.toString());
            // Only the message survives the rewrap; the original exception type and stack trace
            // are lost.
            throw new IOException(e.getMessage());
        }
        catch (IllegalArgumentException e2) {
            this.log("exception while read from file 2: " + e2.toString());
            throw new IOException(e2.getMessage());
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (fconn != null) {
                    fconn.close();
                }
            }
            catch (IOException e3) {
                this.log("exception while closing readable file: " + e3.toString());
            }
        }
        return result;
    }
}
