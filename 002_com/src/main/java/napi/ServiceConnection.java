/*
 * Carries request and reply traffic with a local message service over one connection, plus a
 * thread for unsolicited events. open connects, optionally negotiates a protocol version, then
 * starts run as the reader thread. requestWithTimeout parks a lock in pendingRequests under the
 * request id, sends, and waits. run reads each incoming event name and hands names listed in
 * queuedEventNames to a MessageQueue thread that calls onMessage. Other messages are matched by
 * trans_id or discovery_id to a waiting lock, and the reply is stored in its place. close wakes
 * all waiters and stops the queue.
 */
package napi;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceConnection implements Runnable {

    private String serviceName;
    private String requestedVersion;

    /**
     * Set by open from the version negotiation and cut to at most two dot-separated components. It
     * stays null when no version is requested.
     */
    public String protocolVersion;

    private LocalMessageProtocolConnection connection;
    /**
     * Event names, compared regardless of case, whose messages go to onMessage instead of to
     * pending requests. When null, nothing is queued.
     */
    private String[] queuedEventNames;
    private MessageQueue messageQueue;
    /**
     * Maps a request id to the waiter's lock object and, once the reply arrives, to the
     * MessageReader that replaces it.
     */
    private RequestTable pendingRequests = new RequestTable();

    private long requestCounter = 0;

    public ServiceConnection(String serviceName, String requestedVersion) {
        this(serviceName, requestedVersion, null);
    }

    public ServiceConnection(String serviceName, String requestedVersion,
            String[] queuedEventNames)
    {
        this.serviceName = serviceName;
        this.requestedVersion = requestedVersion;
        this.queuedEventNames = queuedEventNames;
    }

    public final boolean isConnected() {
        return connection != null;
    }

    private void checkConnected() throws IOException {
        if (!isConnected())
            throw new IOException("ServiceConnection closed");
    }

    public synchronized void open() throws IOException {
        if (connection != null)
            return;

        connection = ConnectionOpener.openConnection(serviceName);

        // Negotiation runs before the reader thread starts, so this receive gets the reply
        // directly rather than competing with run.
        if (requestedVersion != null) {
            try {
            LocalMessageProtocolConnection conn = connection;
            String versions = requestedVersion;
            if (versions == null) throw new NullPointerException();

            MessageWriter mw = new MessageWriter();
            mw.startStruct("event");
            mw.writeCharString("name", "Common");
            mw.startStruct("message");
            mw.writeCharString("name", "ProtocolVersion");
            mw.writeString("versions", versions);
            mw.endStruct();
            mw.endStruct();

            byte[] data = mw.output.toByteArray();
            conn.send(data, 0, data.length);

            // Get reply.
            LocalMessageProtocolMessage lmpmsg = conn.newMessage(null);
            conn.receive(lmpmsg);

            String[] parsedvalues = CommonMessageParser.parseCommonMessage(
                    lmpmsg.getData(), 0, lmpmsg.getLength());
            if (parsedvalues == null
                    || parsedvalues.length < 2 || !parsedvalues[0]
                    .equalsIgnoreCase("ProtocolVersion")) {
                throw new IOException("Invalid response");
            }

            // An empty version in the reply means the service supports none of the requested ones.
            this.protocolVersion = parsedvalues[1].length() == 0 ? null
                                   : parsedvalues[1];
            if (protocolVersion == null) {
                close();
                throw new IOException("no supported protocol version found");
            }

            // Keep only the first two version components
            int i = protocolVersion.indexOf('.');
            if ((i = protocolVersion.indexOf('.', i + 1)) != -1) {
                protocolVersion = protocolVersion.substring(0, i);
            }
            // simple version validation
            Double.parseDouble(protocolVersion);
            } catch (IOException e) {
                // Failures close the connection before rethrowing, so a failed open leaves
                // isConnected false. The NumberFormatException from a non-numeric version takes
                // the RuntimeException branch.
                close();
                throw e;
            } catch (RuntimeException e) {
                close();
                throw e;
            }
        }

        // Open message reader thread
        new Thread(this).start();
    }

    public void close() {
        if (connection != null) {
            ConnectionOpener.closeConnection(connection);
            connection = null;

            // Waking every pending waiter lets its requestWithTimeout return at once. Finding no
            // reply and no connection, it throws the closed IOException instead of waiting out the
            // timeout.
            Enumeration e = pendingRequests.keys();
            while (e.hasMoreElements()) {
                Object lock = pendingRequests.remove(e.nextElement());
                if (lock != null) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
        }

        // running is cleared before the notify, so the queue thread exits after waking and enqueue
        // drops later data.
        if (messageQueue != null) {
            // Stop the message queue
            messageQueue.running = false;
            synchronized (messageQueue) {
                messageQueue.notifyAll();
            }
        }
    }

    private synchronized void send(byte[] data, int offset, int length)
            throws IOException {
        checkConnected();
        connection.send(data, 0, length);
    }

    /**
     * Returns 0, 1, 2 and so on. It is synchronized, so concurrent callers never get the same id.
     */
    public final synchronized long nextId() {
        return requestCounter++;
    }

    /**
     * Called on the MessageQueue thread for each queued event, in arrival order; exceptions it
     * throws are ignored there.
     */
    protected void onMessage(byte[] message)
            throws IOException, ParseException
    {
    }

    public MessageReader request(byte[] request, long requestId)
            throws IOException
    {
        return requestWithTimeout(request, requestId, 5000);
    }

    public final MessageReader requestWithTimeout(byte[] request,
            long requestId, long waitTimeout) throws IOException
    {
        checkConnected();

        Object lock = new Object();
        Long id = new Long(requestId);
        // The entry is registered before sending, so a reply that arrives immediately still finds
        // its lock.
        pendingRequests.putTracked(id, lock, true);
        // The lock is held across send and wait. The reader thread must take the same lock to
        // notify, so it cannot signal before this thread is waiting.
        synchronized (lock) {
            send(request, 0, request.length);
            try {
                lock.wait(waitTimeout);
            } catch (InterruptedException ex) {
            }
        }
        // The entry is removed in every case, so a late reply for this id finds no lock and run
        // drops it.
        Object reply = pendingRequests.remove(id);
        if (reply != null && reply instanceof MessageReader)
            return (MessageReader)reply;

        checkConnected();
        throw new IOException("Request timed out");
    }

    /**
     * Advances the reader until trans_id or discovery_id and returns null if the event ends first.
     * The id's element type picks the numeric getter, and any other type raises ParseException.
     */
    private static final Long extractTransId(MessageReader mr)
            throws IOException, ParseException {
        MessageElement e;
        String name;
        do {
            e = mr.next();
            name = e.name;
            // End of the event reached without an id
            if ("event".equalsIgnoreCase(name) && e.type == -2) {
                e = null;
                break;
            }
        } while (!"trans_id".equalsIgnoreCase(name)
                && !"discovery_id".equalsIgnoreCase(name));
        if (e == null) return null;

        long value;
        switch (e.type) {
            case 2:
                e.checkType((byte) 2);
                value = (int)e.value;
                break;
            case 4:
                value = e.getShort();
                break;
            case 5:
                value = e.getUShort();
                break;
            case 7:
                value = e.getULong();
                break;
            default:
                throw new ParseException("Invalid element type");
        }
        return new Long(value);
    }

    public void run() {
        LocalMessageProtocolConnection conn = connection;
        LocalMessageProtocolMessage input = null;
        if (conn != null)
            input = conn.newMessage(null);

        while (connection != null) {
            try {
                conn.receive(input);
            } catch (IOException e) {
                // Connection was probably lost
                close();
                return;
            } catch (RuntimeException ex) {
                throw ex;
            }

            // Parse the header
            try {
                // The bytes are copied out because the same input message is reused on the next
                // receive while this data may still wait in the queue.
                byte[] data = new byte[input.getLength()];
                System.arraycopy(input.getData(), 0, data, 0, data.length);

                MessageReader reader = new MessageReader(data);
                String eventName = readEventName(reader);

                // If we are closed don't waste time trying to parse
                // excess incoming data.
                if (connection == null) {
                    return;
                }

                if (queuedEventNames != null) {
                    boolean match = false;
                    for (int i = 0; i < queuedEventNames.length; i++) {
                        if (queuedEventNames[i].equalsIgnoreCase(eventName)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        // The queue and its thread are created on the first matching event, so
                        // connections that never get such events start no extra thread.
                        if (messageQueue == null) {
                            // Lazy create the message queue
                            messageQueue = new MessageQueue();
                            new Thread(messageQueue).start();
                        }
                        messageQueue.enqueue(data);
                        continue;
                    }
                }

                // Get the id and match it with a request table entry
                Long transId = extractTransId(reader);
                // extractTransId read through the whole event while searching, so a fresh reader
                // is positioned past the header for whoever takes the reply.
                if (transId == null) {
                    reader = new MessageReader(data);
                    eventName = readEventName(reader);
                }
                if (transId == null) {
                    // An id-less reply is given to the next pending request from pollOldest().
                    transId = (Long)pendingRequests.pollOldest();
                }
                // If no request is waiting under this id, for example one that already timed out,
                // the message is discarded.
                Object lock = pendingRequests.get(transId);
                if (lock != null) {
                    synchronized (lock) {
                        // The reply replaces the lock while the lock is held, so the woken
                        // requester finds it when it removes the entry.
                        pendingRequests.putTracked(transId, reader, false);
                        lock.notifyAll();
                    }
                }

            } catch (Exception ex) {
                // Malformed message: drop it and keep reading.
            }
        }
    }

    private static String readEventName(MessageReader reader)
            throws IOException, ParseException
    {
        reader.nextNamedOfType("event", 14);
        String eventName = reader.nextNamed("name").getCharString();
        return eventName;
    }

    /**
     * Non-static, so its thread can call the enclosing connection's onMessage one message at a
     * time.
     */
    final class MessageQueue implements Runnable {
        private Vector queue;
        boolean running;

        public MessageQueue() {
            this.running = true;
            this.queue = new Vector();
        }

        public final synchronized void enqueue(byte[] data) {
            if (!running)
                return;
            queue.addElement(data);
            notifyAll();
        }

        public final void run() {
            while (running) {
                synchronized (this) {
                    // An if is used rather than a loop, so the outer while re-checks running after
                    // any wake-up, including the notify from close.
                    if (queue.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                }

                while (running && queue.size() > 0) {
                    byte[] data = (byte[])queue.elementAt(0);
                    queue.removeElementAt(0);
                    try {
                        onMessage(data);
                    } catch (Exception ex) {
                        // simply ignore anything that fails
                    }
                }
            }
        }
    }
}
