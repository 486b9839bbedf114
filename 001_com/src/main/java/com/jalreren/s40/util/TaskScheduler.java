package com.jalreren.s40.util;

/**
 * Process-wide scheduler created when the class loads; its constructor starts two TaskWorker
 * threads. submit queues a task on one of them, and the workers keep looping while running is
 * true.
 */
public final class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();
    private volatile boolean running = true;
    /**
     * The array is initialized before the constructor body runs, so startWorkers finds both
     * workers in place.
     */
    private final TaskWorker[] workers = {new TaskWorker(this, 0), new TaskWorker(this, 1)};

    private TaskScheduler() {
        startWorkers();
    }

    private void startWorkers() {
        for (int i = 0; i < this.workers.length; i++) {
            this.workers[i].start();
        }
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    // Submitted tasks always go to the second worker.
    public final void submit(Task t) {
        // Null tasks are dropped without any notice.
        if (t != null) {
            this.workers[1].enqueue(t);
        }
    }

    static boolean isRunning(TaskScheduler scheduler) {
        return scheduler.running;
    }
}
