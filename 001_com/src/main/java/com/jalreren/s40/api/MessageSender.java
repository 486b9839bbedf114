/*
 * Runs Task objects one at a time on a background thread, in the order they were queued, through a
 * single shared instance. enqueue appends a task under the queue lock and starts a
 * MessageSenderThread whenever no live worker is marked running. That thread calls processQueue,
 * which takes tasks from the head of the queue and runs each outside the lock. When the worker
 * finds the queue empty it clears running and exits, so the next enqueue starts a fresh thread.
 * remove drops and cancels tasks that are still waiting in the queue.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

import java.util.Vector;

/** This class is responsible for sending the messages in a separate thread */
final class MessageSender {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile MessageSender instance = null;
    private Vector queue = new Vector();
    /**
     * Read and written only while the queue lock is held, in enqueue and processQueue.
     */
    private boolean running = false;
    private Thread worker = null;

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) instance = new MessageSender();
            }
        }
        return instance;
    }

    /**
     * Queues a task once, even if it is passed twice, and starts a worker thread if none is
     * running.
     */
    public final void enqueue(Task task) {
        if (task == null) return;
        synchronized (queue) {
            // contains compares with equals, so a task equal to one already waiting is not queued
            // twice; once the worker has taken a task off the queue, an equal task can be queued
            // again.
            if (!queue.contains(task)) queue.addElement(task);
            // A thread is also started when running is still true but the worker has died, for
            // example after an Error escaped processQueue and ended MessageSenderThread.
            if (!running || worker == null || !worker.isAlive()) {
                running = true;
                worker = new MessageSenderThread(this);
                worker.start();
            }
        }
    }

    /**
     * Only tasks still waiting are affected; a task the worker has already taken off the queue to
     * run is neither removed nor cancelled here.
     */
    public final void remove(Task task) {
        if (task == null) return;
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                Task _task = (Task)queue.elementAt(i);
                if (task.equals(_task)) {
                    queue.removeElementAt(i);
                    _task.cancel();
                }
            }
        }
    }

    /**
     * Runs on the worker thread until the queue is empty; each pass waits 10 ms and yields before
     * taking the next task.
     */
    static void processQueue(MessageSender messagesender) {
        for (;;) {
            Task task;
            try {
                Thread.sleep(10L);
                Thread.yield();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            synchronized (messagesender.queue) {
                // The empty check and the clearing of running happen in one locked block, so an
                // enqueue that gets the lock next sees running false and starts a new worker
                // rather than leaving its task unprocessed.
                if (messagesender.queue.isEmpty()) {
                    messagesender.running = false;
                    return;
                }
                task = (Task)messagesender.queue.elementAt(0);
                messagesender.queue.removeElement(task);
            }
            // The task runs without the lock held, so enqueue and remove are not blocked while it
            // works; an Exception is logged and the loop moves to the next task, while other
            // Throwables end the thread.
            try {
                if (task != null) task.run();
            } catch (Exception exception1) {
                exception1.printStackTrace();
                Logger.describeError(exception1, "MessageSender",
                        "sendMessages");
            }
        }
    }
}
