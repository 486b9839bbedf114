package com.jalreren.s40.api;

/**
 * Takes what a streaming request reads: single bytes, whole elements, and the end of the stream.
 */
interface StreamConnectionListener {

    void onStreamClosed();

    /**
     * Gets one byte as read, 0 to 255; the end of the stream never comes here.
     */
    void onByte(int b);

    void onMessage(String message);
}
