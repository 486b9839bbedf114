package app;

/**
 * The payload a received stanza carries: its content, the content's type and its encoding
 * ("base64" or text).
 */
public final class ChannelInfo {
    /**
     * The fields are final and set only by the constructor; null is not rejected.
     */
    public final String data;
    public final String type;
    public final String encoding;

    public ChannelInfo(String data, String type, String encoding) {
        this.data = data;
        this.type = type;
        this.encoding = encoding;
    }
}
