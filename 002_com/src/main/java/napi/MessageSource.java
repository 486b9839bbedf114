package napi;

/**
 * The payload of a received notification as read from the enabler: name holds the content, port
 * its type and domain its encoding.
 */
public final class MessageSource {
    public final String name;
    public final String port;
    public final String domain;

    /**
     * The arguments come in this order: content, then type, then encoding. None of them is checked
     * for null.
     */
    public MessageSource(final String content, final String type, final String encoding) {
        this.name = content;
        this.port = type;
        this.domain = encoding;
    }
}
