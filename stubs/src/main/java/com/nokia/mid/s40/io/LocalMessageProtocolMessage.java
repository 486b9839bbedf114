/*
 * Stand-in for the phone's com.nokia.mid.s40.io.LocalMessageProtocolMessage: one message received on
 * a LocalMessageProtocolConnection.
 */
package com.nokia.mid.s40.io;

public interface LocalMessageProtocolMessage {

    byte[] getData();

    int getLength();
}
