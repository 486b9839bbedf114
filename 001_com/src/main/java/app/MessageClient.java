package app;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client of one of the phone's local message services (a "localmsg://" URL). open() connects, agrees
 * the protocol version with a "Common" ProtocolVersion message and starts a reader thread. A reply
 * goes to the request that waits for its trans_id (or discovery_id; a reply without one goes to the
 * oldest waiting request). Events whose names were given to the constructor go to handleMessage, in
 * order, on a thread of their own.
 */
public abstract class MessageClient implements Runnable {
    private final String uri;
    private final String versions;
    private final String[] eventNames;

    /** The version the service chose, cut to major.minor by initVersion. */
    public String protocolVersion;

    private LocalMessageProtocolConnection connection;
    /** Request id (Long) to the lock its caller waits on; the reader thread swaps in the reply. */
    private final OrderedHashtable pending = new OrderedHashtable();
    private final Vector events = new Vector();
    private boolean eventThreadStarted;
    private long transactionId;

    protected MessageClient(String uri, String versions, String[] eventNames) {
        this.uri = uri;
        this.versions = versions;
        this.eventNames = eventNames;
    }

    protected MessageClient(String uri, String versions) {
        this(uri, versions, null);
    }

    public final boolean isConnected() {
        return connection != null;
    }

    /**
     * Does nothing when already open. The handshake is answered before the reader thread starts,
     * so the reader never takes its reply.
     */
    public synchronized void open() throws IOException {
        if (connection != null) {
            return;
        }
        connection = ConnectionUtil.openConnection(uri);
        boolean ok = false;
        try {
            BinaryWriter out = new BinaryWriter();
            out.beginStruct("event");
            out.writeAsciiString("name", "Common");
            out.beginStruct("message");
            out.writeAsciiString("name", "ProtocolVersion");
            out.writeString("versions", versions);
            out.endStruct();
            out.endStruct();
            byte[] data = out.out.toByteArray();
            connection.send(data, 0, data.length);
            LocalMessageProtocolMessage reply = connection.newMessage(null);
            connection.receive(reply);
            String[] answer = StagedFile.parseCommonMessage(reply.getData(), reply.getLength());
            // An empty version means the service supports none of those offered.
            if (!"ProtocolVersion".equalsIgnoreCase(answer[0]) || answer[1].length() == 0) {
                // A second close from the finally block finds connection null and only clears the
                // event queue.
                close();
                throw new IOException("no supported protocol version found");
            }
            protocolVersion = answer[1];
            initVersion();
            ok = true;
        } finally {
            if (!ok) {
                close();
            }
        }
        // The reader thread reads connection when it starts, so it starts only after the handshake
        // has set and kept it.
        new Thread(this).start();
    }

    /**
     * Keeps the first two parts of the version: "2.3.1" becomes "2.3".
     */
    protected void initVersion() {
        // With no dot the search starts at 0 and finds none; "2" and "2.3" stay as they are, and
        // "2.3.1" is cut at its second dot.
        int second = protocolVersion.indexOf('.', protocolVersion.indexOf('.') + 1);
        if (second != -1) {
            protocolVersion = protocolVersion.substring(0, second);
        }
    }

    /**
     * Wakes every waiting request; finding no reply, each fails as closed.
     */
    public void close() {
        LocalMessageProtocolConnection c = connection;
        if (c != null) {
            // Cleared first so that sendRequest and the reader loop see the close; the woken
            // waiters then find no reply and fail.
            connection = null;
            ConnectionUtil.closeQuietly(c);
            Enumeration keys = pending.keys();
            while (keys.hasMoreElements()) {
                Object lock = pending.get(keys.nextElement());
                if (lock != null) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            }
        }
        // Wakes the event thread so it sees the closed connection and exits.
        synchronized (events) {
            events.removeAllElements();
            events.notifyAll();
        }
    }

    public final synchronized long nextTransactionId() {
        // Ids start at 0 and grow by one; synchronized so two callers never get the same id.
        return transactionId++;
    }

    /**
     * Sends a request and waits up to timeout ms (0: until the reply comes or the connection
     * closes). The reply is read on from just after its trans_id.
     */
    protected final BinaryReader sendRequest(byte[] data, long id, long timeout)
            throws IOException, MessageFormatException {
        LocalMessageProtocolConnection c = connection;
        if (c == null) {
            throw new IOException("Connection closed");
        }
        Long key = new Long(id);
        Object lock = new Object();
        Object reply;
        // The lock is held from registration until wait, so the reader thread cannot notify before
        // this thread waits and the reply is not lost.
        synchronized (lock) {
            pending.putTracked(key, lock, true);
            try {
                // Sends are serialized on the client object.
                synchronized (this) {
                    c.send(data, 0, data.length);
                }
                // A wakeup from close or an interrupt ends the wait without a reply.
                lock.wait(timeout);
            } catch (InterruptedException e) {
            } finally {
                // Removing the entry in every case means a late reply finds no waiter; what comes
                // back is either this lock or the reader the reader thread put in its place.
                reply = pending.remove(key);
            }
        }
        if (reply instanceof BinaryReader) {
            return (BinaryReader) reply;
        }
        // connection is read again: null means it closed while waiting, otherwise the wait ended
        // with no reply.
        throw new IOException(connection == null ? "Connection closed" : "Request timed out");
    }

    /**
     * sendRequest with a 5 second wait, its failures thrown undeclared.
     */
    protected BinaryReader createReader(byte[] data, long id) {
        try {
            return sendRequest(data, id, 5000);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Handles one of the events named to the constructor.
     */
    protected void handleMessage(byte[] data) throws IOException, MessageFormatException {
    }

    /**
     * The reader thread: runs until the connection closes; a message it cannot read is dropped.
     */
    public void run() {
        LocalMessageProtocolConnection c = connection;
        // One message object is reused for every receive, so its bytes are copied out before the
        // next receive.
        LocalMessageProtocolMessage message = c == null ? null : c.newMessage(null);
        // Ends once close clears the connection or a new one replaces it.
        while (c != null && connection == c) {
            try {
                c.receive(message);
            } catch (IOException e) {
                close();
                return;
            }
            byte[] data = new byte[message.getLength()];
            System.arraycopy(message.getData(), 0, data, 0, data.length);
            try {
                BinaryReader reader = new BinaryReader(data);
                String name = readName(reader);
                if (isEvent(name)) {
                    // Events never go to pending requests.
                    queueEvent(data);
                    continue;
                }
                Long key = readTransactionId(reader);
                if (key == null) {
                    // readTransactionId read through the whole event, so the reply is read again
                    // from just after its name.
                    reader = new BinaryReader(data);
                    readName(reader);
                    key = (Long) pending.removeFirstKey();
                }
                Object lock = key == null ? null : pending.get(key);
                // No waiter, because it timed out or the id is unknown: the reply is dropped.
                if (lock != null) {
                    synchronized (lock) {
                        // The reader takes the lock's place under the lock; the waiter collects it
                        // with its remove.
                        pending.putTracked(key, reader, false);
                        lock.notifyAll();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static String readName(BinaryReader reader) {
        reader.expectNamedType("event", 14);
        return reader.expectNamed("name").getEncodedString();
    }

    private boolean isEvent(String name) {
        for (int i = 0; eventNames != null && i < eventNames.length; i++) {
            if (eventNames[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Reads on to the trans_id or discovery_id; null when the event ends first. */
    private static Long readTransactionId(BinaryReader reader) {
        Element e;
        do {
            e = reader.next();
            // An end element named event means the event ended with no id.
            if (e.type == -2 && "event".equalsIgnoreCase(e.name)) {
                return null;
            }
        } while (!"trans_id".equalsIgnoreCase(e.name) && !"discovery_id".equalsIgnoreCase(e.name));
        // Types 2, 4 and 5 give numericValue, 7 is read unsigned, and any other type gives no key.
        switch (e.type) {
            case 2:
            case 4:
            case 5:
                return new Long(e.numericValue);
            case 7:
                return new Long(e.getUnsignedInt());
            default:
                return null;
        }
    }

    private void queueEvent(byte[] data) {
        synchronized (events) {
            events.addElement(data);
            events.notifyAll();
            // Only one event thread runs at a time; it clears the flag when it exits, so a later
            // event starts a new one.
            if (!eventThreadStarted) {
                eventThreadStarted = true;
                new Thread(new EventQueue()).start();
            }
        }
    }

    /** Hands the queued events to handleMessage until the connection closes. */
    private final class EventQueue implements Runnable {
        public void run() {
            while (true) {
                byte[] data;
                synchronized (events) {
                    if (!isConnected()) {
                        eventThreadStarted = false;
                        return;
                    }
                    // Waits again after every wakeup, spurious or from close, and checks the
                    // connection first.
                    if (events.size() == 0) {
                        try {
                            events.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    data = (byte[]) events.elementAt(0);
                    events.removeElementAt(0);
                }
                try {
                    // Called outside the events lock, so the reader thread can queue while a
                    // handler runs.
                    handleMessage(data);
                } catch (Exception e) {
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
