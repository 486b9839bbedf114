/*
 * A process-wide event bus that delivers content events to registered listeners on a background
 * thread. enqueue appends to a first-in, first-out vector and starts a NotificationThread whenever
 * no live worker exists. The worker drains events one at a time; it picks the callback from each
 * event's type field and casts the event to the class that carries that type's data. Listeners are
 * copied before each dispatch, so callbacks run without any queue lock held, and the worker exits
 * when it finds the queue empty.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

import java.util.Vector;

final class NotificationQueue
{
    /**
     * This is built lazily by getInstance and is volatile, so double-checked creation publishes a
     * fully constructed queue.
     */
    private static volatile NotificationQueue instance = null;
    private Vector listeners = new Vector();
    /**
     * Pending events, oldest first; this vector's monitor also guards running and worker.
     */
    private Vector queue = new Vector();
    /**
     * enqueue sets this when it starts a worker, and the worker clears it under the queue lock
     * just before it exits on an empty queue.
     */
    private boolean running = false;
    private Thread worker = null;
    /**
     * This is guarded by lock and is set when a type 19 event is dispatched.
     */
    private boolean suspended = false;
    private Object lock = new Object();

    private NotificationQueue()
    {
    }

    public static NotificationQueue getInstance()
    {
        if (instance == null)
        {
            synchronized (NotificationQueue.class)
            {
                if (instance == null) {
                    instance = new NotificationQueue();
                }
            }
        }
        return instance;
    }

    public final void enqueue(ContentMessage msg)
    {
        // Null events are dropped with no error.
        if (msg != null)
            synchronized (queue)
        {
            queue.addElement(msg);
            // The worker clears running and exits inside this same lock, so a new event is either
            // picked up by the live worker's next poll or starts a new worker. The isAlive check
            // also replaces a worker that died from an exception while running was still true.
            if ((!running) || (worker == null) || (!worker.isAlive()))
            {
                running = true;
                worker = new NotificationThread(this);
                worker.start();
            }
        }
    }

    /**
     * True while a worker is still delivering queued events.
     */
    public final boolean hasPending()
    {
        synchronized (queue)
        {
            return running && worker != null && worker.isAlive();
        }
    }

    protected final boolean isSuspended()
    {
        synchronized (lock)
        {
            return suspended;
        }
    }

    public final void addListener(ContentListener listener)
    {
        if (listener != null)
            synchronized (listeners)
        {
            // Registering a listener twice is a no-op, so no listener is notified twice for one
            // event.
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(ContentListener listener)
    {
        if (listener != null)
            synchronized (listeners)
        {
            listeners.removeElement(listener);
        }
    }

    /**
     * The copy is taken under the lock, so callbacks that add or remove listeners do not change
     * the current delivery loop, and the listeners monitor stays free while callbacks run.
     */
    private Vector snapshotListeners()
    {
        Vector v = new Vector();
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++) {
                v.addElement(listeners.elementAt(i));
            }
        }
        return v;
    }

    /**
     * The worker loop runs on a NotificationThread: each pass sleeps 10 ms, takes the head event
     * under the queue lock and dispatches it outside the lock. Events go out in enqueue order, one
     * at a time, so a slow listener delays every later event.
     */
    static void processQueue(NotificationQueue queue)
    {
        ContentMessage e = null;
        while (true)
        {
            try
            {
                // The pause spaces out deliveries; an interrupt is only printed and the loop
                // carries on.
                Thread.sleep(10L);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            synchronized (queue.queue)
            {
                if (!queue.queue.isEmpty())
                {
                    e = (ContentMessage)queue.queue.elementAt(0);
                    queue.queue.removeElement(e);
                }
                else
                {
                    // Clearing running and leaving while the queue lock is still held is what lets
                    // enqueue decide safely whether a new worker is needed.
                    queue.running = false;
                    break;
                }
            }

            if (e != null)
            {
                try
                {
                    // A new snapshot is taken for each event, so a listener added in the meantime
                    // gets the next event, and one removed in the meantime may still get the
                    // current one.
                    Vector listeners = queue.snapshotListeners();
                    ContentListener cl;

                    // The type number picks both the callback and the cast. An event whose class
                    // does not match its type throws ClassCastException, which the catch below
                    // logs; unknown types are skipped.
                    switch (e.type)
                    {
                    case 1:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onNodeSaved(NodeMessage.getNode((NodeMessage)e));
                        }
                        break;
                    case 2:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            // Type 2 passes the node together with the count stored in the same
                            // NodeMessage.
                            cl.onNodeEvent(NodeMessage.getNode((NodeMessage)e), NodeMessage.getCount((NodeMessage)e));
                        }
                        break;
                    case 3:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            // Only this case guards each listener on its own, so one failing
                            // onNodeFetched does not stop delivery to the rest; elsewhere the
                            // first exception ends delivery of that event.
                            try
                            {
                                cl.onNodeFetched(NodeMessage.getNode((NodeMessage)e));
                            }
                            catch (Exception nfe)
                            {
                                nfe.printStackTrace();
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            // Types 4, 6 and 16 read the plain text of a TextEvent; types 5, 7 and
                            // 15 cast to TimedTextEvent for its timestamp.
                            cl.onFailure(((TextEvent)e).text);
                        }
                        break;
                    case 5:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onStarted(((TimedTextEvent)e).text,
                                TimedTextEvent.getTimestamp((TimedTextEvent)e));
                        }
                        break;
                    case 6:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onCancelled(((TextEvent)e).text);
                        }
                        break;
                    case 7:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onFinished(((TimedTextEvent)e).text,
                                TimedTextEvent.getTimestamp((TimedTextEvent)e));
                        }
                        break;
                    case 8:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onFileInfo(FileMessage.getFile((FileMessage)e));
                        }
                        break;
                    case 9:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onNameEvent(NamedMessage.getName((NamedMessage)e),
                                NamedMessage.getId((NamedMessage)e));
                        }
                        break;
                    case 10:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onNodeRemoved(MessageEvent.getMessage((MessageEvent)e));
                        }
                        break;
                    case 11:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onNodeUpdated(MessageStatusEvent.getMessage((MessageStatusEvent)e),
                                MessageStatusEvent.getStatus((MessageStatusEvent)e));
                        }
                        break;
                    case 12:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onPhotoInfo(PhotoMessage.getPhoto((PhotoMessage)e));
                        }
                        break;
                    case 13:
                        // only deliver events younger than six seconds
                        if (System.currentTimeMillis() - TimedEvent.getCreatedAt((TimedEvent)e) < 6000L) {
                            // For an event created at 1,000 ms and handled at 7,500 ms the age is
                            // 6,500, so no listener sees it; handled at 6,999 ms, it would still
                            // go out.
                            for (int i = 0; i < listeners.size(); i++)
                            {
                                cl = (ContentListener)listeners.elementAt(i);
                                // A plain timed event carries no extra, so null fills that slot;
                                // type 20 passes the ExtraEvent's extra instead.
                                cl.onPathEvent(TimedEvent.getText((TimedEvent)e), null, TimedEvent.isUrgent((TimedEvent)e));
                            }
                        }
                        break;
                    case 14:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onComplete();
                        }
                        break;
                    case 15:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onParamsEvent(((TimedTextEvent)e).text,
                                TimedTextEvent.getTimestamp((TimedTextEvent)e),
                                ((TimedTextEvent)e).params);
                        }
                        break;
                    case 16:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onMessage(((TextEvent)e).text);
                        }
                        break;
                    case 17:
                        InfoEvent ie = (InfoEvent)e;
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onItemInfo(ie.getInfo());
                        }
                        break;
                    case 18:
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onCode(((CountEvent)e).getCount());
                        }
                        break;
                    case 19:
                        synchronized (queue.lock)
                        {
                            // The flag is raised before any onReset runs, so isSuspended already
                            // reports true inside those callbacks.
                            queue.suspended = true;
                        }
                        for (int i = 0; i < listeners.size(); i++)
                        {
                            cl = (ContentListener)listeners.elementAt(i);
                            cl.onReset();
                        }
                        break;
                    case 20:
                        // only deliver events younger than six seconds
                        if (System.currentTimeMillis() - TimedEvent.getCreatedAt((TimedEvent)e) < 6000L) {
                            for (int i = 0; i < listeners.size(); i++)
                            {
                                cl = (ContentListener)listeners.elementAt(i);
                                cl.onPathEvent(TimedEvent.getText((TimedEvent)e), ExtraEvent.getExtra((ExtraEvent)e), TimedEvent.isUrgent((TimedEvent)e));
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
                catch (Exception ex)
                {
                    // The event is not delivered to the listeners after the one that threw, and
                    // the loop goes on with the next event.
                    String s = new StringBuffer().append("notifyListeners(): ").append(ex).toString();
                    Logger.log("INFO", new StringBuffer().append("ViberNotificationQueue: ").append(s).toString());
                }
            }
        }
    }
}
