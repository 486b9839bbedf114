/*
 * Immutable notification payload holding data text together with its encoding and type labels;
 * only code in this package can build one. getBase64Data decodes the data only when the encoding
 * is exactly "base64". It trims surrounding whitespace first and returns an empty array for blank
 * data; any other encoding throws IllegalStateException.
 */
package napi;

import com.nokia.notifications.NotificationPayload;

import java.io.IOException;

public final class SenderInfo implements NotificationPayload {
    private final String data;
    private final String encoding;
    private final String type;

    SenderInfo(final String data, final String encoding, final String type) {
        this.data = data;
        this.encoding = encoding;
        this.type = type;
    }

    public final String getData() {
        return this.data;
    }

    public final String getEncoding() {
        return this.encoding;
    }

    public final String getType() {
        return this.type;
    }

    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("NotificationPayloadImpl[");
        sb.append("type").append("=").append(this.type).append(",");
        sb.append("encoding").append("=").append(this.encoding).append(",");
        sb.append("data").append("=").append(this.data);
        sb.append("]");
        return sb.toString();
    }

    public final byte[] getBase64Data() throws IOException {
        // The comparison is case-sensitive, and a null encoding also fails it.
        if (!"base64".equals(this.encoding)) {
            throw new IllegalStateException("Payload is not Base64 encoded");
        }
        final String trim;
        if ((trim = this.data.trim()).length() == 0) {
            return new byte[0];
        }
        return Base64DecoderStream.decode(trim);
    }
}
