/*
 * Shared plumbing for clients of the platform's local message services. It opens a
 * LocalProtocolConnection to a localmsg URI, sends a Common/ProtocolVersion request and parses the
 * Common reply that carries the agreed version. Subclasses call connect, then versionNegotiation,
 * then run a reader loop that hands Common messages to parseCommon. A non-empty version sets
 * isVersionChecked and fires the registered ISAPIListener, which is how subclasses learn when to
 * send their real request. stop closes the connection, clears isConnected so reader loops end, and
 * notifies any thread waiting on this object.
 */
package com.jalreren.s40.serviceapi;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalProtocolConnection;
import com.jalreren.s40.util.Logger;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Abstract Service API class
 * 
 */
abstract class BaseServiceAPI {
    
    /**
     * Codec name passed to every DataEncoder and DataDecoder built here and in the subclasses.
     */
    protected static final String ENCODING = "Conv-BEB";
    protected static final String ATTRIBUTE_EVENT = "event";
    protected static final String ATTRIBUTE_NAME = "name";
    protected static final String ATTRIBUTE_MESSAGE = "message";
    protected static final String ATTRIBUTE_VERSIONS = "versions";
    protected static final String ATTRIBUTE_VERSION = "version";
    protected static final String ATTRIBUTE_STATUS = "status";
    protected static final String ATTRIBUTE_TRANSACTION_ID = "trans_id";
    protected static final String ATTRIBUTE_ADDRESS = "address";
    
    protected static final String METHOD_COMMON = "Common";
    protected static final String METHOD_PROTOCOL_VERSION = "ProtocolVersion";
    protected static final String METHOD_ERROR = "Error";
    
    protected static final String STATUS_OK = "OK";
    
    /**
     * Stays null until connect succeeds; castConnection turns it into the message connection used
     * for send and receive.
     */
    protected LocalProtocolConnection connection = null;
    protected String version = null;
    /**
     * Subclass reader loops run while this is true; only connect sets it and only stop clears it.
     */
    protected boolean isConnected = false;
    protected boolean isVersionChecked = false;
    
    private ISAPIListener listener = null;
    
    private void out(String message) {
        Logger.print("BaseServiceAPI: " + message);
    }
    
    /**
     * A failed open is only logged, leaving connection null and isConnected false, so later
     * castConnection calls return null and the send and read steps skip their work.
     */
    protected void connect(String uri) {
        try {
            connection = (LocalProtocolConnection)Connector.open(uri);
            isConnected = true;
            out("Coonection is open for " + uri);
        } catch (Exception e) {
            out("Failed to open " + uri + " connection: " + e);
        }
    }
        
    /**
     * notifyAll runs even when there is no connection, so a thread waiting on this object is woken
     * on each stop call; a close failure is logged and does not keep the flag from clearing.
     */
    public void stop() {
        if (connection != null) {
            try {
                ((Connection)connection).close();
            } catch (Exception e) {
                out("stop(): " + e);
            }
        }
        isConnected = false;
        synchronized (this) {
            this.notifyAll();
        }
    }
    
    /**
     * Expects the caller to have already read the outer event start and its Common name, so this
     * reads only the nested message structure, which is opened and closed with the same code 14.
     */
    protected void parseCommon(DataDecoder decoder) {
        if (decoder == null) return;
        try {
            decoder.getStart(14);
            String method = decoder.getString(13);
            if (METHOD_ERROR.equalsIgnoreCase(method)) {
                if (ATTRIBUTE_STATUS.equalsIgnoreCase(decoder.getName())) {
                    String status = decoder.getString(10);
                    out("BaseServiceAPI: error: " + status);
                }
            } else if (METHOD_PROTOCOL_VERSION.equalsIgnoreCase(method)) {
                if (ATTRIBUTE_VERSION.equalsIgnoreCase(decoder.getName())) {
                    version = decoder.getString(10);
                    if (version != null && version.trim().length() > 0) {
                        // The listener runs while this thread holds the object's monitor; a thread
                        // blocked in wait on the same object has released it, so the callback is
                        // not held up.
                        synchronized (this) {
                            isVersionChecked = true;
                            if (listener != null)
                                listener.onVersionReceived();
                            this.notifyAll();
                        }
                    } else {
                        // A null or blank version counts as no agreed protocol and closes the
                        // connection.
                        out("BaseServiceAPI: no version match");
                        stop();
                    }
                }
            }
            decoder.getEnd(14);
        } catch (Exception e) {
            Logger.print("BaseServiceAPI: failed to parse common: " + e);
        }
    }
    
    /**
     * Builds event{name=Common, message{name=ProtocolVersion, versions=protocolVersion}} and sends
     * it in one call; an encoding or send failure stops the service so reader loops end.
     */
    protected void versionNegotiation(String protocolVersion) {
        LocalMessageProtocolConnection localMessageConnection = castConnection();
        if (localMessageConnection != null) {
            try {
                DataEncoder encoder = new DataEncoder(ENCODING);
                encoder.putStart(14, ATTRIBUTE_EVENT);
                encoder.put(13, ATTRIBUTE_NAME, METHOD_COMMON);
                encoder.putStart(14, ATTRIBUTE_MESSAGE);
                encoder.put(13, ATTRIBUTE_NAME, METHOD_PROTOCOL_VERSION);
                encoder.put(10, ATTRIBUTE_VERSIONS, protocolVersion);
                encoder.putEnd(14, ATTRIBUTE_MESSAGE);
                encoder.putEnd(14, ATTRIBUTE_EVENT);
                byte[] requestData = encoder.getData();
                localMessageConnection.send(requestData, 0, requestData.length);
                out("requestData: " + requestData.length);
            } catch (Exception e) {
                out("ServiceRegistryAPI: failed to send the protocol versions: " + e);
                stop();
            }
        }
    }

    /**
     * Returns null when connection is null, since casting null succeeds without error, or when the
     * cast fails; callers treat null as nothing to do.
     */
    protected LocalMessageProtocolConnection castConnection() {
        LocalMessageProtocolConnection localMessageConnection = null;
        try {
            localMessageConnection = (LocalMessageProtocolConnection)connection;
        } catch (Exception e) {
            out("castConnection(): " + e);
        }
        return localMessageConnection;
    }
    
    public void setSAPIListener(ISAPIListener l) {
        listener = l; 
    }
}
