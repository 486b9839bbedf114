/*
 * Checked exception that XmlParser throws internally to end parsing early.
 */
package com.jalreren.s40.xml;

public final class StopParseException extends Exception {
}
