/*
 * Connection to the same local server at protocol 2.1 that has one request, a Shutdown event sent
 * by checkConnected. open() parses the negotiated version into two integers, and sendRequest turns
 * a nonzero reply status, an I/O failure (10) or a parse failure (7) into a ReasonException.
 */
package napi;

import java.io.IOException;

public final class OmbClientLegacy extends ServiceConnection {

    private int[] serverVersionParts = new int[2];

    public OmbClientLegacy() throws IOException {
        super("localmsg://nokia.ombserver", "2.1");
    }

    public final void open() throws IOException {
        super.open();
        final String[] spl = StringSplitter.split(protocolVersion, '.');
        serverVersionParts[0] = Integer.parseInt(spl[0]);
        serverVersionParts[1] = Integer.parseInt(spl[1]);
	}

    /**
     * Sends Shutdown and reads the reply's event struct; IOException and ParseException while
     * doing so are ignored.
     */
    public final void checkConnected() throws ReasonException {
        try {
            MessageWriter mw = new MessageWriter();
            long transId = writeHeader(mw, "Shutdown");
            mw.endStruct();
            MessageReader mr = sendRequest(mw.output.toByteArray(), transId, 0L);
            mr.nextNamedOfType("event", -2);
        } catch (IOException e) {
            // ignored
        } catch (ParseException e) {
            // ignored
        }
    }

    /**
     * Starts the event struct with the name and a fresh transaction id; the caller must end the
     * struct.
     */
    private long writeHeader(MessageWriter mw, String ev) throws IOException {
        long transId = nextId();
        mw.startStruct("event");
        mw.writeCharString("name", ev);
        mw.writeULong("trans_id", transId);
        return transId;
    }

    private final MessageReader sendRequest(final byte[] bytes,
                                            final long transId,
                                            final long timeout)
                        throws ReasonException {
        int reason = 0;
        MessageReader mr = null;
        try {
            mr = requestWithTimeout(bytes, transId, 0L);
            reason = mr.nextNamed("status").getInt();
        } catch (IOException e) {
            reason = 10;
        } catch (ParseException e) {
            reason = 7;
        }
        if (reason != 0) {
            throw new ReasonException(reason);
        }
        return mr;
    }

    public final void close() {
        super.close();
    }

}
