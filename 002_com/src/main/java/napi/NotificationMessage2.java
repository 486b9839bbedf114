/*
 * Reads a push message from a MessageReader after the shared from, to and msg_id header, keeping
 * only the payload, source app id, timestamp, publisher and, for newer headers, a title. The order
 * of reads in readHeader must match the field order on the wire, so every field is read even when
 * its value is dropped. The getters just return what readHeader stored.
 */
package napi;

import java.io.IOException;

/**
 * Push response.
 *
 * To parse the payload we need to know what kind of payload it is, so
 * initially we just read the payload data.
 *
 */
public final class NotificationMessage2 extends MessageBase implements Packet {

    private MessageSource payload;
    private String fromApp;
    private long timeStamp;
    private Jid publisher;
    private String title = null;

    public final MessageSource getPayload() {
        return payload;
    }

    public final long getTimestamp() {
        return this.timeStamp;
    }

    public final Jid getJid() {
        return this.publisher;
    }

    public final String getId() {
        return fromApp;
    }

    public final String getType() {
        return title;
    }

    @Override
    public final void readHeader(MessageReader mr, int[] counts)
            throws IOException, ParseException {
        // The base fields come first on the wire, so this call must precede the push-specific
        // reads.
        super.readHeader(mr, counts);

        mr.nextNamed("wakeup").getBoolean();

        mr.readNamedLong("send_at_latest");

        payload = Stanzas.parsePayload(mr);
        // The path is built only to move the reader past channel_path; it is not kept.
        new ResourcePath(mr.nextNamed("channel_path").getUtf16String());

        fromApp = ResponseFields.getAttributeOrNull("from_app", mr);

        timeStamp = mr.readNamedLong("timestamp");

        String publisherString = ResponseFields.getAttributeOrNull("publisher", mr);

        // A missing publisher attribute leaves the publisher null rather than building an empty
        // Jid.
        if (publisherString == null) {
            this.publisher = null;
        } else {
            this.publisher = new Jid(publisherString);
        }

        ResponseFields.getValueOrNull("receipt_id", mr);

        ResponseFields.getAttributeOrNull("from_mod", mr);
        ResponseFields.getAttributeOrNull("to_mod", mr);
        ResponseFields.getAttributeOrNull("to_app", mr);
        ResponseFields.getAttributeOrNull("resource", mr);

        // This checks only that counts[0] and counts[1] are both at least 2; the first two
        // arguments are ignored. When the check fails, title stays null.
        if ( Stanzas.hasMinimumCounts(0x02, 0x02, counts)) {
            title = ResponseFields.getAttributeOrNull("title", mr);
            ResponseFields.getAttributeOrNull("subtitle", mr);
            ResponseFields.getAttributeOrNull("type", mr);
            ResponseFields.getAttributeOrNull("icon_uri", mr);
            mr.next().getBoolean();
        }
    }
}
