/*
 * Immutable MessagePayload that holds the payload string together with its encoding and type names
 * as received.
 */
package app;

import com.melvirex.notification.MessagePayload;

import java.io.IOException;

public final class NotificationPayload implements MessagePayload {
  private final String data;
  private final String encoding;
  private final String type;

  NotificationPayload(String data, String encoding, String type) {
    this.data = data;
    this.encoding = encoding;
    this.type = type;
  }

  public final String getData() {
    return data;
  }

  public final String getEncoding() {
    return encoding;
  }

  public final String getType() {
    return type;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("NotificationPayloadImpl[");
    sb.append("type=").append(type).append(",");
    sb.append("encoding=").append(encoding).append(",");
    sb.append("data=").append(data);
    sb.append("]");
    return sb.toString();
  }

  /**
   * The check is case-sensitive, so "Base64" throws IllegalStateException. Surrounding whitespace
   * is trimmed first, and data that is empty after trimming yields an empty array without calling
   * the decoder.
   */
  public final byte[] getBytes() throws IOException {
    if (!"base64".equals(encoding)) {
      throw new IllegalStateException("Payload is not Base64 encoded");
    }

    String payloadData = data.trim();
    if (payloadData.length() == 0) {
      return new byte[0];
    }

    return Base64Decoder.decode(payloadData);
  }
}
