/*
 * Payload of a push message, read as text or as decoded bytes.
 */
package com.melvirex.notification;

import java.io.IOException;

public interface MessagePayload {

	String getData();

	String getEncoding();

	String getType();

	byte[] getBytes() throws IOException;
}
