/*
 * Asks the platform file UI service to let the user pick a single picture and reports the chosen
 * file to an IFileBrowsingListener. Construction connects, sends the version request and starts a
 * reader thread. The version reply reaches parseCommon, whose callback onVersionReceived sends the
 * FileSelect request built from memoryType. The same reader thread then decodes the FileSelect
 * reply, hands the listener a URL, an error or null, and stops the connection, which ends the
 * reader loop.
 */
package com.jalreren.s40.serviceapi;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;

import java.io.IOException;

/**
 * File Browsing Service API class
 * 
 */
public class FileBrowsingServiceAPI extends BaseServiceAPI implements ISAPIListener {
    
    private static final String PROTOCOL_VERSIONS = "1.0";
    private static final String SERVICE_REGISTRY_URI = "localmsg://nokia.file-ui";
    private static final int MAX_BUFFER_SIZE = 1024;
    
    // Events, services and other params
    protected static final String ATTRIBUTE_MEMORY = "memory";
    protected static final String ATTRIBUTE_MEDIA_TYPE = "media_type";
    protected static final String ATTRIBUTE_MULTIPLE_SELECTION = "multiple_selection";
    protected static final String ATTRIBUTE_START_URL = "starting_url";
    
    private static final String METHOD_FILE_SELECT = "FileSelect";
    
    private static final String MEMORY_INTERNAL = "Internal";
    private static final String MEMORY_EXTERNAL = "External";
    private static final String MEDIA_TYPE = "Picture";
    
    /**
     * Receive buffer used only by the reader thread; each message is decoded from its first
     * dataSize bytes.
     */
    private final byte[] buffer = new byte[MAX_BUFFER_SIZE];
    
    /**
     * Read when openGallery builds the request, which happens on the reader thread once the
     * version reply arrives, so useExternalMemory only affects a request not yet sent.
     */
    private String memoryType = MEMORY_INTERNAL;
    
    private IFileBrowsingListener listener = null;
        
    /**
     * Registers itself through the base class as the version listener, so the version reply
     * triggers openGallery; the reader thread starts after connect and the version request have
     * been attempted.
     */
    protected FileBrowsingServiceAPI() {
        super.setSAPIListener(this);
        connect(SERVICE_REGISTRY_URI);
        versionNegotiation(PROTOCOL_VERSIONS);
        new Thread() {
            public void run() {
                readEvents();
            }
        }.start();
    }
    
    public void setListener(IFileBrowsingListener l) {
        listener = l;
    }
        
    public void useExternalMemory(boolean doUse) {
        if (doUse) {
            memoryType = MEMORY_EXTERNAL;
        } else {
            memoryType = MEMORY_INTERNAL;
        }
    }
    
    /**
     * The name string of each message's outer structure picks the handler: Common goes to
     * parseCommon and FileSelect to decodeFileSelectMessage. Decode errors are logged and reading
     * goes on until stop clears isConnected.
     */
    final void readEvents() {
        LocalMessageProtocolConnection localMessageConnection = castConnection();
        if (localMessageConnection != null) {
            while(isConnected) {
                try {
                    int dataSize = localMessageConnection.receive(buffer);
                    DataDecoder decoder = new DataDecoder(ENCODING, buffer, 0, dataSize);
                    decoder.getStart(14);
                    String method = decoder.getString(13);
                    if (METHOD_COMMON.equalsIgnoreCase(method)) {
                        parseCommon(decoder);
                        Logger.print("Version message got: " + version);
                    } else if (METHOD_FILE_SELECT.equalsIgnoreCase(method)) {
                        decodeFileSelectMessage(decoder);
                        Logger.print("File select message got");
                    } else {
                        Logger.print("other method");
                    } 
                    decoder.getEnd(14);
                } catch (Exception e) {
                    Logger.print("ServiceRegistryAPI: failed to get response: " + e);
                }
            }
        }
    }
    
    
    private void openGallery() {
        LocalMessageProtocolConnection connection = castConnection();
        if (connection != null) {
            try {
                DataEncoder encoder = new DataEncoder(ENCODING);
                encoder.putStart(14, ATTRIBUTE_EVENT);
                encoder.put(13, ATTRIBUTE_NAME, METHOD_FILE_SELECT);
                // The transaction id is the clock in milliseconds modulo 255, so it lies in 0 to
                // 254; a clock value of 1000 gives 235.
                short transid = (short) (System.currentTimeMillis() % 255);
                encoder.put(5, ATTRIBUTE_TRANSACTION_ID, transid);
                encoder.put(10, ATTRIBUTE_MEMORY, memoryType);
                encoder.put(10, ATTRIBUTE_MEDIA_TYPE, MEDIA_TYPE);
                // Asks for a single selection, which fits decodeFileSelectMessage keeping only the
                // last entry it reads.
                encoder.put(0, ATTRIBUTE_MULTIPLE_SELECTION, false);
                encoder.put(11, ATTRIBUTE_START_URL, "");
                encoder.putEnd(14, ATTRIBUTE_EVENT);
                byte[] data = encoder.getData();
                connection.send(data, 0, data.length);
            } catch (Exception e) {
                Logger.print("Encoder exception");
            }
        }
    }
    
    /**
     * Reads the transaction id and status that follow the FileSelect name; a status other than ok,
     * in any letter case, reports null to the listener and stops.
     */
    private void decodeFileSelectMessage(DataDecoder decoder) throws IOException {
        short transid = (short) decoder.getInteger(5);
        String status = decoder.getString(10);
        if (status.toLowerCase().equals("ok")) {
            Logger.print("decodeFileSelectMessage: status = ok");
        } else {
            if (listener != null) {
                listener.onFileSelected(null);
            }
            stop();
            return;
        }
        
        String mymeType = null;
        String displayName = null;
        String URL = null;
        boolean sharedAllowed = false;
        long size = -1;
        
        // Opens the list of selected entries; each entry is a structure read field by field, and
        // later entries overwrite earlier ones.
        decoder.getStart(16);
        try {
            boolean array_end = false;
           
            // Reads entries until the decoder runs past the end of the list
            while ((!array_end)) {
                decoder.getStart(14);
                mymeType = decoder.getString(10);
                displayName = decoder.getString(11);
                URL = decoder.getString(11);
                sharedAllowed = decoder.getBoolean();
                size = decoder.getInteger(7);
                decoder.getEnd(14);
            }
        } catch (IOException e) {
            Logger.print("decodeFileSelectMessage: IOException");
        } finally {
            // Runs even after the list read fails. A non-null mime type means at least one entry
            // was decoded, and its URL is passed on only if the extension from
            // MediaContentHelper.getFileExtension, lower-cased, equals jpg; otherwise the listener
            // gets onError, or null when no entry was read.
            decoder.getEnd(16);
            if (listener != null) {
                if (mymeType != null) {
                    if (!MediaContentHelper.getFileExtension(URL).toLowerCase().equals("jpg")) {
                        listener.onError();
                    } else {
                        listener.onFileSelected(URL);
                    }
                } else {
                    listener.onFileSelected(null);
                }
            }
            stop();
        }
    }

    /**
     * Called from parseCommon on the reader thread while that thread holds this object's monitor.
     */
    public void onVersionReceived() {
        // It's time to open Gallery
        Logger.print("Version received: " + version);
        openGallery();
    }
}
