/*
 * Stand-in for the phone's com.nokia.mid.s40.io.LocalMessageProtocolConnection: a message connection
 * to one local service; whole messages go out with send and come in with receive, which waits for the
 * next one. Served by org.microemu.cldc.localmsg.LocalMessageConnection.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

public interface LocalMessageProtocolConnection extends LocalProtocolConnection {

    LocalMessageProtocolMessage newMessage(byte[] data);

    /** Waits for the next message, copies it into buffer and answers its length. */
    int receive(byte[] buffer) throws IOException;

    /** Waits for the next message and puts it in message. */
    void receive(LocalMessageProtocolMessage message) throws IOException;

    void send(byte[] data, int offset, int length) throws IOException;
}
