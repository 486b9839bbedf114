/*
 * Connects to the service named in the constructor, subscribes one StatusListener and passes each
 * status notification to it. subscribe sends a StatusSubscribe event with a fresh transaction id
 * and waits for the reply through the inherited request mechanism; the listener is stored only on
 * an OK status. The base class routes messages named StatusNotification to its queue thread, which
 * calls onMessage. onMessage parses the application data and invokes the listener.
 */
package napi;

import java.io.IOException;
import java.util.Vector;

public final class CameraServiceConnection extends ServiceConnection {

    private static final String[] notificationNames = new String[] {
        "StatusNotification"
    };

    /**
     * open runs here, so a returned connection has already requested protocol version 2.0 and
     * started its reader thread. Open failures propagate as IOException.
     */
    public static CameraServiceConnection create() throws IOException {
        CameraServiceConnection connection = new CameraServiceConnection();
        connection.open();
        return connection;
    }

    private CameraServiceConnection() {
        super("localmsg://nokia.service-cam", "2.0", notificationNames);
    }

    public final void close() {
        super.close();
    }

    // Transaction id counter, wraps around after 65535.
    private int subscriptionCounter;

    private StatusListener listener;

    public final synchronized long subscribe(StatusListener listener)
            throws ParseException, IOException, SubscribeException {

        if (listener == null) throw new NullPointerException();
        // Only one subscription is allowed per connection, so a second call fails even with the
        // same listener.
        if (this.listener != null)
            throw new IllegalStateException("Already subscribed");

        // event StatusSubscribe with a trans_id
        MessageWriter writer = new MessageWriter();
        String name = "StatusSubscribe";
        int transId = nextTransId();

        writer.startStruct("event");
        writer.writeCharString("name", name);
        writer.writeUShort("trans_id", transId);
        writer.endStruct();

        MessageReader reader = this.request(
                writer.output.toByteArray(), transId);

        // response: status string followed by the subscription id
        String status = reader.next().getString();
        if (!"OK".equalsIgnoreCase(status)) {
            throw new SubscribeException(status);
        }

        long subscribe_id = reader.next().getULong();
        // The listener is stored only after an OK reply, so a rejected or failed subscribe leaves
        // the connection free to retry.
        this.listener = listener;

        reader.skipEnd();
        return subscribe_id;
    }

    // Handles queued status notifications.
    protected final void onMessage(byte[] data) throws ParseException,
            IOException {

        // Notifications that arrive before a successful subscribe are dropped.
        if (listener == null) {
            return;
        }

        MessageReader reader = new MessageReader(data, 0, data.length);
        reader.utf8 = true;

        reader.skipOfType(14);
        String name = reader.next().getCharString();
        if (!"StatusNotification".equalsIgnoreCase(name)) return;

        String appId = reader.next().getString();
        long subscribeId = reader.next().getULong();
        long transId = reader.next().getULong();

        ApplicationData appData;
        try {
            reader.skipOfType(15);
            // Errors inside the application struct are rethrown as IOException. The queue thread
            // ignores either kind.
            appData = new ApplicationData(reader, true);
            reader.skipEnd();
        } catch (ParseException pe) {
            // These cannot be handled as the message is corrupt.
            throw new IOException("Message error: " + pe);
        }

        Vector statuses = new Vector();
        reader.skipOfType(16);
        while (!reader.atStructEnd()) {
            statuses.addElement(reader.next().getString());
        }
        String[] stats = new String[statuses.size()];
        statuses.copyInto(stats);

        reader.skipEnd();
        String logicalId = reader.next().getString();

        // Notify the status listener
        listener.onStatus(appId, appData);
    }

    private synchronized int nextTransId() {
        this.subscriptionCounter++;
        // Example: at 65535 the increment gives 65536, which resets to 0, so ids stay within 0 to
        // 65535 for writeUShort. The first id issued is 1.
        if (subscriptionCounter > 65535) subscriptionCounter = 0;
        return subscriptionCounter;
    }

    public final MessageReader request(byte[] message, long messageId)
            throws IOException {
        MessageReader reader = super.request(message, messageId);
        // UTF-8 decoding applies to every reply read through this connection.
        reader.utf8 = true;
        return reader;
    }
}
