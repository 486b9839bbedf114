/*
 * Client for a local message service that makes launch, status-subscribe and uninstall requests
 * and reads their replies. It also passes status notifications to one listener. Each request
 * writes an event struct with the request name and a 16-bit transaction id, adds its arguments and
 * closes the struct. It then hands the bytes and id to createReader and reads the reply from the
 * reader returned, with names and strings decoded as UTF-8. Each reply starts with a result string
 * checked by checkResult, followed by fields read in a fixed order.
 */
package app;

import java.io.IOException;
import java.util.Vector;

public final class CamServiceClient extends MessageClient {
    /**
     * The constructor is private; this factory opens the client before handing it out.
     */
    public static CamServiceClient create() {
        CamServiceClient camservice = new CamServiceClient();
        // A failed open is rethrown unchecked, so no half-open client is returned.
        try { camservice.open(); } catch (IOException e) { throw rethrow(e); }
        return camservice;
    }

    private static final String[] notifications = { "StatusNotification" };

    private CamServiceClient() {
        super("localmsg://nokia.service-cam", "2.0",
                notifications);
    }

    public final void close() {
        super.close();
    }

    public final synchronized LaunchResult launch(
        ClientInfo app_identifier
    )
    {
        if (app_identifier == null) throw new NullPointerException();

        BinaryWriter out = new BinaryWriter();
        int tid = writeRequestHeader("Launch", out);
        out.beginNamedStruct("app_identifier");
        app_identifier.writeTo(out);
        out.endNamedStruct();
        // Empty arrays are written as just a header and an end mark.
        out.beginArray("app_params"); out.endArray();
        out.beginArray("env_variables"); out.endArray();
        out.writeBoolean("user_init_launch",false);
        // Closes the event struct that writeRequestHeader opened.
        out.endStruct();
        BinaryReader in = createReader(out.out.toByteArray(), tid);
        // Launch replies carry no separate message, so a non-OK result becomes the exception text.
        // The string and two unsigned values after it are read and discarded.
        checkResult(in,false);
        /*string*/ in.next().getStringValue();

        /*uint*/ in.next().getUnsignedInt();

        /*uint*/ in.next().getUnsignedInt();

        // The client-info struct is parsed only to move past it; the two endGroup calls close it
        // and then the reply.
        in.expectType(15);
        new ClientInfo(in);
        in.endGroup();
        in.endGroup();
        return new LaunchResult();
    }

    public final synchronized long subscribe(StatusListener2 listener) {
        if (listener == null) throw new NullPointerException();
        // Only one subscription per client is allowed.
        if (this.listener != null) throw new IllegalStateException(
                "Already subscribed");

        BinaryWriter out = new BinaryWriter();
        int tid = writeRequestHeader("StatusSubscribe", out);
        out.endStruct();
        BinaryReader in = createReader(out.out.toByteArray(), tid);
        checkResult(in,false);
        long subid = /*uint*/ in.next().getUnsignedInt();
                        // Set only after an OK result, so a failed subscribe leaves the client
                        // unsubscribed.
                        this.listener = listener;
        in.endGroup();
        return subid;
    }

    public final synchronized void uninstall(ClientInfo app_identifier
    )
    {
        if (app_identifier == null) throw new NullPointerException();

        BinaryWriter out = new BinaryWriter();
        int tid = writeRequestHeader("Uninstall", out);
        out.beginNamedStruct("app_identifier");
        app_identifier.writeTo(out);
        out.endNamedStruct();
        out.writeBoolean("silent",true);
        out.endStruct();
        BinaryReader in = createReader(out.out.toByteArray(), tid);
        // Uninstall replies carry a message after the result, used as the exception text.
        checkResult(in,true);
        in.endGroup();
    }

    /**
     * handleMessage reads this once into a local, so one notification goes to a single listener.
     */
    private StatusListener2 listener;

    /**
     * Ignores structs whose first element names another notification. Fields are read in a fixed
     * order: service name, two unsigned values, client-info struct, a string array and a client
     * id. Only the service name and client info reach the listener.
     */
    protected final void handleMessage(byte[] data) throws IOException {
        StatusListener2 theListener = listener; if (theListener == null) return;
        BinaryReader in = new BinaryReader(data, 0, data.length);
        in.utf8 = true;
        in.expectType(14);
        if (!"StatusNotification".equalsIgnoreCase(in.next().getEncodedString()))return;
        String serviceName = /*string*/ in.next().getStringValue();

                        /*uint*/ in.next().getUnsignedInt();

                        /*uint*/ in.next().getUnsignedInt();

        ClientInfo clientInfo;
                        try {
                        // the reader throws this exception unchecked; this dead throw lets it be caught here
                        if (false) {
                            throw (MessageFormatException) null;
                        }
                        in.expectType(15);
                        clientInfo = new ClientInfo(in);
                        in.endGroup();
                        }
                        catch (MessageFormatException e) {
                            // Format errors inside the client-info struct surface as IOException.
                            throw new IOException("Message error: "+e);
                        }
                        Vector vec1 = new Vector();
                        in.expectType(16);
                        // atEnd peeks, so the end mark stays pending for the endGroup call below.
                        while (!in.atEnd()) {
                            vec1.addElement(/*string*/ in.next().getStringValue());
                        }
                        String[] serviceProperties = new String[vec1.size()];
                        vec1.copyInto(serviceProperties);
                        in.endGroup();
                        String clientId = /*string*/ in.next().getStringValue();
        theListener.onNotification(
            serviceName,
            clientInfo
        );
    }

    private int transid;

    /**
     * Ids run 1..65535 and then wrap to 0, fitting the unsigned short written by writeUShort.
     */
    private synchronized int nextTransid() {
        transid++;
        if (transid > 65535)transid = 0;
        return transid;
    }

    private int writeRequestHeader(String service, BinaryWriter out) {
        int tid = nextTransid();
        // The struct is left open; each request closes it with endStruct.
        out.beginStruct("event");
        out.writeAsciiString("name",service);
        out.writeUShort("trans_id",tid);
        return tid;
    }

    protected final BinaryReader createReader(byte[] data, long tid) {
        BinaryReader reader = super.createReader(data, tid);
        // Names and 8-bit strings in replies are decoded as UTF-8.
        reader.utf8 = true;
        return reader;
    }

    /**
     * Reads the result and, when includeMessage is set, a following message. Any result other than
     * OK (ignoring case) throws ServiceException, rethrown unchecked.
     */
    private static final void checkResult(BinaryReader in, boolean includeMessage)
    {
        try {
        String result = /*string*/ in.next().getStringValue();
        String message = result;
        if (includeMessage) {
            message = /*string*/ in.next().getStringValue();
        }
        if (!"OK".equalsIgnoreCase(result)) {
            if (includeMessage) {
                throw new ServiceException(message);
            }
            else {
                throw new ServiceException(result);
            }
        }
        } catch (Throwable t) {throw rethrow(t);}
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
