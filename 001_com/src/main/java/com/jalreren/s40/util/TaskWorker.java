/*
 * Worker thread with its own first-in first-out queue. enqueue appends a task and wakes the
 * thread, and run takes tasks from the front one at a time, running each one outside the lock. The
 * loop continues while the scheduler's running flag is true.
 */
package com.jalreren.s40.util;

import java.util.Vector;

final class TaskWorker extends Thread {
    private final Vector queue;
    private final int index;
    private final TaskScheduler owner;

    TaskWorker(TaskScheduler owner, int index) {
        this.owner = owner;
        this.index = index;
        this.queue = new Vector();
    }

    private static void logInfo(int index, final String message) {
        Logger.log("INFO", "TasksWorker::type="+index);
        Logger.log("INFO", message);
    }

    public final void enqueue(Task task) {
        // Adding and notifying happen under the queue's monitor. notify requires that monitor, and
        // holding it keeps a waiting worker from missing the wakeup.
        synchronized (this.queue) {
            logInfo(this.index, "Add element \"" + task + "\" to queue....");
            this.queue.addElement(task);
            this.queue.notify();
        }
    }

    public final void run() {
        while (TaskScheduler.isRunning(this.owner)) {
            Task t = null;
            synchronized (this.queue) {
                if (!this.queue.isEmpty()) {
                    t = (Task) this.queue.firstElement();
                    // The element at index 0 is the oldest one, so tasks run in the order they
                    // were queued.
                    this.queue.removeElementAt(0);
                } else {
                    try {
                        logInfo(this.index, "Queue is Empty.... waiting....");
                        // wait releases the queue lock. After waking, the loop checks the queue
                        // again rather than assuming a task arrived.
                        this.queue.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes on.
                        e.printStackTrace();
                    }
                }
            }
            // The task runs after the lock is released, so a long task does not block enqueue
            // calls from other threads.
            if (t != null) {
                try {
                    logInfo(this.index, "Task processing...: " + t);
                    t.run();
                } catch (Throwable e2) {
                    // Any task failure is logged and this worker goes on with the tasks queued
                    // after it.
                    logInfo(this.index, Logger.describeError(e2, t.getName(), t.getCategory(), t.getDetails()));
                }
            }
        }
    }
}
