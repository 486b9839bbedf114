package com.jalreren.s40.api;

/** Provides methods to be implemented for a task in a MessageSender queue */
public interface Task {
    /**
     * Called on the worker thread.
     */
    void run();
    /**
     * Called when the task is removed from the queue.
     */
    void cancel();
}
