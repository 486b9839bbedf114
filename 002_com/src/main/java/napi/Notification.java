/*
 * Immutable value object implementing the notification message interface. The constructor stores
 * the sender, payload, sender information, timestamp and title, and the getters return them as
 * given. No argument is checked or copied, so the Date object is shared with the caller and a null
 * field is returned as null. toString lists every field, including the payload's own toString, for
 * logging.
 */
package napi;

import com.nokia.notifications.NotificationMessage;
import com.nokia.notifications.NotificationPayload;

import java.util.Date;

public final class Notification implements NotificationMessage {
    private final String sender;
    private final NotificationPayload payload;
    private final String senderInformation;
    private final Date timestamp;
    private final String title;

    public Notification(final String sender, final NotificationPayload payload, final String senderInformation, final Date timestamp, final String title) {
        this.sender = sender;
        this.payload = payload;
        this.senderInformation = senderInformation;
        this.timestamp = timestamp;
        this.title = title;
    }

    public final String getFrom() {
        return this.sender;
    }

    public final NotificationPayload getPayload() {
        return this.payload;
    }

    public final String getSenderInformation() {
        return this.senderInformation;
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * A null field prints as "null", because StringBuffer.append renders null that way.
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("NotificationMessage[");
        sb.append("from").append("=").append(this.sender).append(",");
        sb.append("senderInformation").append("=").append(this.senderInformation).append(",");
        sb.append("timestamp").append("=").append(this.timestamp).append(",");
        sb.append("title").append("=").append(this.title).append(",");
        sb.append("payload").append("=").append(this.payload);
        sb.append("]");
        return sb.toString();
    }
}
