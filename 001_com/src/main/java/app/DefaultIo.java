/*
 * Client for a local message server on protocol 2.1 whose only request is a Shutdown event.
 * initVersion turns the negotiated version string into numbers. shutdown builds an event struct
 * under a fresh transaction id and hands it to transact, which checks the status field of the
 * reply.
 */
package app;

import java.io.IOException;

import napi.StringUtil;

public final class DefaultIo extends MessageClient {

    private int[] version;

    public DefaultIo() {
        super("localmsg://nokia.ombserver", "2.1");
        version = new int[2];
    }

    public final void initVersion() {
        super.initVersion();
        // A protocolVersion of 2.1 splits into {2, 1}, with the major number in slot 0 and the
        // minor in slot 1.
        this.version[0] = Integer.parseInt(StringUtil.split(this.protocolVersion, '.')[0]);
        this.version[1] = Integer.parseInt(StringUtil.split(this.protocolVersion, '.')[1]);
    }

    public final void shutdown() {
        try {
            final BinaryWriter binaryWriter = new BinaryWriter();
            final long transId = this.nextTransactionId();
            binaryWriter.beginStruct("event");
            binaryWriter.writeAsciiString("name", "Shutdown");
            binaryWriter.writeULong("trans_id", transId);
            binaryWriter.endStruct();
            // The reply must carry an event struct. IOException and MessageFormatException that
            // reach this point are ignored.
            this.transact(binaryWriter.out.toByteArray(), transId).expectNamedType("event", -2);
        } catch (IOException ex) {
        } catch (MessageFormatException ex2) {
        }
    }

    private final BinaryReader transact(final byte[] array, final long n) throws IOException, MessageFormatException {
        try {
            // A send failure becomes status 10 and a malformed reply becomes 7. Any non-zero
            // status is thrown as ReasonException, so the reader is returned only for status 0.
            int status = 7;
            BinaryReader binaryReader = null;
            try {
                binaryReader = this.sendRequest(array, n, 0L);
                status = binaryReader.expectNamed("status").getIntegerValue();
            } catch (IOException ex) {
                status = 10;
            } catch (MessageFormatException ex2) {
                status = 7;
            }
            if (status != 0) {
                throw new ReasonException(status, (byte)0);
            }
            return binaryReader;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void close() {
        super.close();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
