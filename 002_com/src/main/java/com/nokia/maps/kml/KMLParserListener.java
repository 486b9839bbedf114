/*
 * Receives the Document or the error from an asynchronous parse call.
 */
package com.nokia.maps.kml;

public interface KMLParserListener {
    void onParseComplete(KMLManager manager, Document document);
    void onParseError(KMLManager kmlManager, Throwable throwable);
}
