/*
 * Processes push payload strings one at a time on a background thread through a single shared
 * instance. addPushMessage appends a non-empty payload to the static pending list and starts a
 * PushMessagesThread when no live worker is marked running. That thread calls processMessages,
 * which takes payloads from the head of the list until it is empty. It parses each payload with
 * PushMessage.parse and passes the result to AppContext.onPushMessage.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

/** This class is responsible to process the push messages that are delivered to the incoming box */
public final class PushMessagesProcessor {

    private static volatile PushMessagesProcessor instance = null;
    /**
     * Static, unlike running and worker; its monitor is the lock under which addPushMessage checks
     * and starts the worker and processMessages takes payloads.
     */
    private static Vector pending = new Vector();
    private boolean running = false;
    private Thread worker = null;

    private PushMessagesProcessor() {
    }

    public static PushMessagesProcessor getInstance() {
        if (instance == null) {
            synchronized (PushMessagesProcessor.class) {
                if (instance == null) instance = new PushMessagesProcessor();
            }
        }
        return instance;
    }

    public final void addPushMessage(String message) {
        log("addPushMessage()");
        // Null and empty payloads are ignored; a duplicate payload is queued each time it is
        // added.
        if (message == null || message.length() <= 0) {
            return;
        }
        synchronized (pending) {
            pending.addElement(message);
            // A new thread is started when the worker is not marked running or has died.
            if (!running || worker == null || !worker.isAlive()) {
                running = true;
                worker = new PushMessagesThread(this);
                worker.start();
            }
        }
    }

    /** Whether payloads are still being processed. */
    public final boolean isStarted() {
        // Turns false only after processMessages has left its loop.
        return running;
    }

    private static void log(String s) {

        Logger.log("INFO", "PushMessagesProcessor: " + s);
    }

    /**
     * Each pass waits 100 ms and yields, then removes the head of the list under the lock and
     * handles it outside the lock, so adds are not blocked while parsing runs. An Exception from
     * parsing or delivery is logged and the next payload is taken.
     */
    static void processMessages(PushMessagesProcessor parser) {
        log("processMessages()");
        String push;
        for (;;) {

            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            Thread.yield();
            synchronized (pending) {
                if (pending.isEmpty()) {
                    log("parseMessage(): push messages is empty");
                    break;
                }
                push = (String)pending.firstElement();
                pending.removeElementAt(0);
            }
            try {
                if (push != null) {
                    PushMessage msg = PushMessage.parse(push);
                    AppContext.onPushMessage(msg);
                }
            } catch (Exception exception1) {
                log("processMessages(): " + exception1);
            }
        }
        // Cleared after the lock is released, once the loop has found the list empty.
        parser.running = false;
    }
}
