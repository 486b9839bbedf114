/*
 * Worker that queues raw messages and hands them, oldest first, to the owning ServiceConnection's
 * onMessage on its own thread. enqueue appends a message and wakes the worker. run sleeps while
 * the queue is empty. stop clears the running flag and wakes the worker so its loop ends.
 * Exceptions from onMessage are swallowed, so one bad message does not end delivery.
 */
package com.norvedex.net.service;

import java.util.Vector;

final class MessageDispatcher implements Runnable
{
    private final ServiceConnection owner;
    private boolean running;
    private Vector queue;

    /**
     * Create a new MessageDispatcher.  It is not started.
     */
    public MessageDispatcher(ServiceConnection owner)
    {
        this.owner = owner;
        this.running = true;
        this.queue = new Vector();
    }

    public final synchronized void enqueue(byte[] message)
    {
        // After stop, new messages are dropped.
        if (running)
        {
            queue.addElement(message);

            notifyAll();
        }
    }

    public final void run()
    {
        while (running)
        {
            synchronized (this)
            {
                // Waits only when the queue is empty; notifyAll from enqueue or stop ends the
                // wait.
                if (queue.size() == 0)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }

            // Drains the queue outside the lock; each Vector method is synchronized on its own.
            while (running && queue.size() > 0)
            {
                byte[] message = (byte[]) queue.elementAt(0);

                queue.removeElementAt(0);

                try
                {
                    owner.onMessage(message);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public final void stop()
    {
        // Cleared before notifying so the woken loop sees false and exits; messages still queued
        // are not delivered.
        running = false;

        synchronized (this)
        {
            notifyAll();
        }
    }
}
