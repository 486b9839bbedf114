/*
 * Static helpers that open and close local message protocol connections through the Java ME
 * Connector.
 */
package com.util.connection;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public final class ConnectionUtil {

	private static final char[] CDATA_VALUES = new char[] {'&', '"', '\'', '>', '<'};
	private static final String[] CDATA_ESCAPE = new String[] {"&amp;", "&quot;", "&apos;", "&gt;", "&lt;"};
	
	public static synchronized LocalMessageProtocolConnection openConnection(String url) throws IOException {
	// Opens the connection read-write with timeout exceptions enabled; a URL whose connection is
	// not a LocalMessageProtocolConnection fails the cast with ClassCastException.
	return (LocalMessageProtocolConnection)Connector.open (url,Connector.READ_WRITE,true);
	}

	/**
	 * A null connection is ignored, and any exception from close is swallowed, so callers never
	 * see a close failure.
	 */
	public static synchronized void closeConnection(LocalMessageProtocolConnection connection) {
		try {
			if (connection != null) {
			    connection.close();
			}
		}
		catch (Exception e) {
			
		}
	}
}
