/*
 * Background thread whose only job is running Logger.drainQueue.
 */
package com.jalreren.s40.util;

final class LogWriterThread extends Thread {
    public final void run() {
        Logger.drainQueue();
    }
}
