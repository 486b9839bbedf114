/*
 * Shares connection handling for the local message services: opening sets the open flag that
 * subclass reader loops poll, and close clears it and wakes waiters. It sends the Common
 * ProtocolVersion offer and parses Common replies; a non-blank version sets versionReady and calls
 * the registered VersionListener, where subclasses send their first request.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalProtocolConnection;
import com.jalreren.s40.util.Logger;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

abstract class ServiceBaseApi {
	
	private LocalProtocolConnection connection = null;

	protected String version = null;
	
	protected boolean open = false;
	
	protected boolean versionReady = false;
	
	private VersionListener listener = null;
	

	private static void log(String message) {
		Logger.log("INFO", "BaseServiceAPI: " + message);
	}
	
	/**
	 * On failure the connection stays null and open stays false, so getMessageConnection yields
	 * null and the later null checks skip sending and reading.
	 */
	protected final void openConnection(String uri) {
		try {
			connection = (LocalProtocolConnection) Connector.open(uri);
			open = true;
			log("Coonection is open for " + uri);
		} catch (Exception e) {
			log("Failed to open " + uri + " connection: " + e);
		}
	}
	
	/**
	 * Clears open even if closing the connection failed, then notifies threads waiting on this
	 * object.
	 */
	public void close() {
		if (null != connection) {
			try {
				((Connection) connection).close();
			} catch (Exception e) {
				log("stop(): " + e);
			}
		}
		open = false;
    	synchronized (this) {
    		notifyAll();
    	}
	}
	
	/**
	 * Reads the nested message element, the same shape sendProtocolVersions builds. The listener
	 * runs on the reader thread while this object's monitor is held, before notifyAll; a blank or
	 * missing version closes the service instead. Parse errors are logged, not thrown.
	 */
	protected final void handleCommonEvent(DataDecoder decoder) {
		if (null == decoder) return;
		try {
			decoder.getStart(14);
			String method = decoder.getString(13);
			if ("Error".equalsIgnoreCase(method)) {
				if ("status".equalsIgnoreCase(decoder.getName())) {
					String error = decoder.getString(10);
					log("BaseServiceAPI: error: " +  error);
				}
			} else if ("ProtocolVersion".equalsIgnoreCase(method)) {
				if ("version".equalsIgnoreCase(decoder.getName())) {
					version = decoder.getString(10);
					if (null != version && version.trim().length() > 0) {
						synchronized (this) {
							versionReady = true;
							if (null != listener) {
								listener.onVersionReceived();
							}
							notifyAll();
						}
					} else {
						log("BaseServiceAPI: no version match");
						close();
					}
				}
			}
			decoder.getEnd(14);
		} catch (Exception e) {
			Logger.describeError(e, "BaseServiceAPI", "BaseServiceAPI: failed to parse common");
		}
	}
	
	/**
	 * Encodes an event named Common wrapping a message named ProtocolVersion with the offered
	 * versions; a send failure closes the service.
	 */
	protected final void sendProtocolVersions(String versions) {
		LocalMessageProtocolConnection messageConnection = getMessageConnection();
		if (null != messageConnection) {
			try {
				DataEncoder encoder = new DataEncoder("Conv-BEB");
				encoder.putStart(14, "event");
				encoder.put(13, "name", "Common");
				encoder.putStart(14, "message");
				encoder.put(13, "name", "ProtocolVersion");
				encoder.put(10, "versions", versions);
				encoder.putEnd(14, "message");
				encoder.putEnd(14, "event");
				byte[] data = encoder.getData();
				messageConnection.send(data, 0, data.length);
				log("requestData: "+data.length);
			} catch (Exception e) {
				log("ServiceRegistryAPI: failed to send the protocol versions: "+e);
				close();
			}
		}
	}
	
	/**
	 * A null connection stays null, and a connection of another type fails the cast, is logged and
	 * also yields null.
	 */
	protected final LocalMessageProtocolConnection getMessageConnection() {
		LocalMessageProtocolConnection mConnection = null;
		try {
			mConnection = (LocalMessageProtocolConnection) connection;
		} catch (Exception e) {
			log("castConnection(): " + e);
		}
		return mConnection;
	}
	
	public final void setListener(VersionListener listener) {
		this.listener = listener;
	}

}
