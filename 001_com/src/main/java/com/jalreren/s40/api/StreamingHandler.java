package com.jalreren.s40.api;

import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

/**
 * Owns the single streaming connection: the loop runs on a StreamingThread, and a StreamingTimer
 * checks it and restarts it when needed.
 */
class StreamingHandler
{

    private Thread                  streamThread     = null;
    private AppToken              session          = null;


    private boolean                 stopped          = true;

    /**
     * Doubles after every failed attempt and is capped at 60000 ms: 1s, 2s, 4s, ... 32s, then 60s.
     * resetRetry sets it back to 1000.
     */
    private long                    retryDelay       = 1000L;

    private StreamConnection2       connection       = null;    // streaming connection

    private StreamingListener       listener         = new StreamingListener();

    private boolean                 connected        = false;

    /**
     * Must stay volatile for the double-checked locking in getInstance.
     */
    private static volatile StreamingHandler instance;

    private static StreamingTimer   timer            = null;

    /**
     * lastRequestTime, requestTime and timeSynced are only touched under the class lock, because
     * setServerTime runs from the listener.
     */
    private static long             lastRequestTime  = 0;

    private static long             requestTime      = 0;

    private static boolean          timeSynced       = false;

    /**
     * Static, so it alternates between a plain restart and an application reload until a
     * connection succeeds.
     */
    private static boolean          restartAllowed   = true;

    /**
     * no args constructor used to create a single instance
     */
    private StreamingHandler()
    {
        session = AppToken.getInstance();
    }

    /**
     * Returns a single instance
     *
     * @return StreamingHandler
     */
    public static StreamingHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (StreamingHandler.class)
            {
                if (instance == null)
                {
                    instance = new StreamingHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Returns connected state of the streaming handler
     *
     * @return true if StreamingHandler is connected, false otherwise
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Start streaming thread. Endless loop requesting same streaming connection until is not stopped
     * or a restart has started another thread in its place.
     */
    public void runStreaming()
    {
        // A thread replaced by restart() fails the currentThread check, so only the newest thread
        // keeps connecting.
        while (!stopped && streamThread == Thread.currentThread())
        {
            Logger.log("INFO", "SH: runStreaming()");
            // Status 2 waits up to 600000 ms (10 minutes) and status 1 waits one second. wait()
            // releases the monitor, so stop() and start() can run, and an interrupt ends the wait
            // early.
            if (2 == NetworkHelper.getNetworkStatus())
            {
                try
                {
                    synchronized (this)
                    {
                        wait(600000L);
                    }
                }
                catch (Exception e)
                {
                    // Sleep interrupted
                }
            }
            else if (1 == NetworkHelper.getNetworkStatus())
            {
                try
                {
                    synchronized (this)
                    {
                        wait(1000L);
                    }
                }
                catch (Exception e)
                {
                    // Sleep interrupted
                }
            }

            // Checked again after waiting, because stop() or a restart may have happened
            // meanwhile.
            if (stopped || streamThread != Thread.currentThread())
            {
                break;
            }
            // A fresh connection for each attempt; stop() closes whichever one is in this field.
            connection = new StreamConnection2(ApiUrls.STREAM_URL);
            connection.addParam("format", "xml");
            connection.addParam("udid", GeneralInfoHelper.getUDID());

            String accessToken = session.getToken();
            // The token is only sent when it is non-empty.
            if (accessToken != null && accessToken.length() > 0)
            {
                connection.addParam("access_token", accessToken);
            }

            long toNoLong = ContactManager.getInstance().getVersion();
            connection.addParam("gennum", String.valueOf(toNoLong));

            // timeSynced lets the first setServerTime after this request record its time. Until
            // then getTimeOffset returns 0.
            long now = System.currentTimeMillis();
            synchronized (StreamingHandler.class)
            {
                lastRequestTime = now;
                requestTime = now;
                timeSynced = true;
            }
            // Seconds with three millisecond digits: now 1234005 gives "1234.005". The +1000 and
            // substring(1) keep the zero padding.
            connection.addParam("current_time",
                    String.valueOf(now / 1000) + "." + String.valueOf(now % 1000 + 1000).substring(1));

            connection.addParam("capabilities", "group");
            connection.setListener(listener);
            try
            {
                // Whether this returns or throws, the stream counts as ended and a retry follows
                // the delay.
                connection.sendRequest(listener);
            }
            catch (Exception e)
            {
                // The streaming connection failed, try to reconnect later
                Logger.log("NETWORK", StreamingListener.getLogPrefix() + "StreamingHandler: streaming connection failed: " + e);
            }
            // Here we know that our last streaming connection failed, so reset a connected status
            synchronized (this)
            {
                connected = false;
            }
            // The connection failed, reconnect later
            try
            {
                // An interrupt from stop() cuts the sleep short, and the loop condition then
                // exits.
                Thread.sleep(retryDelay);
            }
            catch (InterruptedException e)
            {
            }
            // Increment the retryDelay value for the next try
            retryDelay <<= 1;
            // Cap the retryDelay by maximum allowed value
            if (retryDelay > 60000L)
            {
                retryDelay = 60000L;
            }
        }
    }

    /**
     * Stop the streaming connection and its thread.
     */
    public synchronized void stop()
    {
        // stopped is set before the interrupt, so the woken loop sees it and exits.
        stopped = true;

        connected = false;
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
        if (streamThread != null && streamThread.isAlive())
        {
            streamThread.interrupt();
        }
        // Cleared so that the old thread also fails the currentThread check in runStreaming.
        streamThread = null;
    }

    /**
     * start the connect
     */
    public synchronized void start()
    {
        // Only creates a thread when none is running, so repeated calls do not start a second
        // loop.
        if (streamThread == null || !streamThread.isAlive())
        {
            stopped = false;
            streamThread = new StreamingThread(this);
            streamThread.start();
        }
        // The timer is static and created once; it is not cancelled here.
        if (timer == null)
        {
            timer = new StreamingTimer(this);
        }
    }

    /**
     * Restart streaming connection
     */
    private synchronized void restart()
    {
        Logger.log("INFO", StreamingListener.getLogPrefix() + " restart Streaming Connection....");

        // The flags are set on every restart, including the one that reloads the application.
        AppContext.getInstance().getConnectionFlags().restartRequested = true;
        AppContext.getInstance().getConnectionFlags().reconnectRequested = true;

        // resetRetry sets restartAllowed back after a successful connection. Two restarts with no
        // connection in between reload the application instead.
        if (restartAllowed)
        {
            stop();
            start();
            restartAllowed = false;
        }
        else
        {
            // Second restart in a row: reload the application instead
            restartAllowed = true;
            AppContext.getInstance().reload();
        }
    }

    /**
     * Store the given time once for the last streaming request.
     *
     * @param time the time in millis
     */
    protected static void setServerTime(long time)
    {
        // Only the first call after each request counts; later calls are ignored until the next
        // request.
        synchronized (StreamingHandler.class)
        {
            if (timeSynced)
            {
                requestTime = time;
                timeSynced = false;
            }
        }
    }

    /**
     * Return the time between the last streaming request and the time stored by setServerTime.
     *
     * @return The time offset in millis.
     */
    protected static long getTimeOffset()
    {
        synchronized (StreamingHandler.class)
        {
            return requestTime - lastRequestTime;
        }
    }

    /**
     * reset the retryDelay to 1000
     */
    protected void resetRetry()
    {
        // connected is only set while the connection is still open, so a close that races this
        // call leaves it false.
        retryDelay = 1000L;
        // Here we have successfully established a streaming connection, so we can set the connected status to true.
        synchronized (this)
        {
            if (connection != null && !connection.isClosed())
            {
                connected = true;
                restartAllowed = true;
            }
        }
    }

    /**
     * These static accessors give StreamingTimerTask the private state; it reads them while
     * holding the handler monitor.
     */
    static boolean isStopped(StreamingHandler handler)
    {
        return handler.stopped;
    }

    static boolean isConnectedFlag(StreamingHandler handler)
    {
        return handler.connected;
    }

    static StreamConnection2 getConnection(StreamingHandler handler)
    {
        return handler.connection;
    }

    static void restartStreaming(StreamingHandler handler)
    {
        handler.restart();
    }
}
