/*
 * Receives text updates plus a done or a failed signal.
 */
package com.jalreren.s40.api;

public interface StatusListener {

    void onText(String text);

    void onDone();

    void onFailed();
}
