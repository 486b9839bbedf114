/*
 * Stand-in for the phone's com.nokia.mid.s40.io.LocalProtocolConnection: the connection type that
 * Connector.open("localmsg://...") hands out for the phone's local services.
 */
package com.nokia.mid.s40.io;

import javax.microedition.io.Connection;

public interface LocalProtocolConnection extends Connection {
}
