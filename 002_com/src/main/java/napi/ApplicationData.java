/*
 * Parses one struct of application attributes from a MessageReader into final fields and formats
 * them for display. The constructor reads elements until the struct's end and matches the names
 * name, vendor, source and display_name regardless of case. Any attribute that is absent stays
 * null.
 */
package napi;

import java.io.IOException;

public final class ApplicationData {

    public final String name;
    public final String vendor;
    private final String displayName;
    private final String source;

    ApplicationData(MessageReader reader, boolean peek)
            throws ParseException, IOException
    {
        String name = null;
        String vendor = null;
        String displayName = null;
        String source = null;

        // Every element is consumed, unrecognised ones included. The loop stops at the struct end
        // without reading it, and the caller skips it, as CameraServiceConnection does with
        // skipEnd. If a name repeats, the last value wins.
        while (!reader.atStructEnd()) {
            MessageElement peeked = reader.peek();
            String ename = peeked.name;
            if ("name".equalsIgnoreCase(ename)) {
                name = reader.next().getString();
            } else if ("vendor".equalsIgnoreCase(ename)) {
                vendor = reader.next().getString();
            } else if ("source".equalsIgnoreCase(ename)) {
                source = reader.next().getString();
            } else if ("display_name".equalsIgnoreCase(ename)) {
                displayName = reader.next().getString();
            } else {
                reader.next();
            }
        }

        this.name = name;
        this.vendor = vendor;
        this.displayName = displayName;
        this.source = source;

    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ApplicationData[");
        sb.append("name=").append(name).append(',');
        sb.append("vendor=").append(vendor).append(',');
        sb.append("path=").append(source).append(',');
        sb.append("displayName=").append(displayName);
        sb.append("]");
        return sb.toString();
    }
}
