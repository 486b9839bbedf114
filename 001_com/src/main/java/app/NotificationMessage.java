/*
 * Immutable MessageEvent that SessionManager.handle builds from an incoming stanza. It holds the
 * sender, an optional payload, the sender application info, the timestamp and the title. Getters
 * return the stored references as they are. The title has no getter here and appears only in
 * toString.
 */
package app;

import com.melvirex.notification.MessageEvent;
import com.melvirex.notification.MessagePayload;

import java.util.Date;

public final class NotificationMessage implements MessageEvent {
  private final String from;
  private final MessagePayload payload;
  private final String senderInformation;
  private final Date timestamp;
  private final String title;

  public NotificationMessage(String from, MessagePayload payload, String senderInformation,
                             Date timestamp, String title) {
    this.from = from;
    // Null when the stanza carried no channel info; toString then prints "null" for it.
    this.payload = payload;
    this.senderInformation = senderInformation;
    this.timestamp = timestamp;
    this.title = title;
  }

  public final String getFrom() {
    return from;
  }

  public final MessagePayload getPayload() {
    return payload;
  }

  public final String getSender() {
    return senderInformation;
  }

  public final Date getTimestamp() {
    return timestamp;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("NotificationMessage[");
    sb.append("from=").append(from).append(",");
    sb.append("senderInformation=").append(senderInformation).append(",");
    sb.append("timestamp=").append(timestamp).append(",");
    sb.append("title=").append(title).append(",");
    sb.append("payload=").append(payload);
    sb.append("]");
    return sb.toString();
  }
}
