package app;

/**
 * Names an application to the application management service by name and vendor: read from the
 * service's app_data struct, or built to be written as an app_identifier.
 */
public final class ClientInfo {
    public final String name;
    public final String vendor;

    private ClientInfo(String name, String vendor) {
        this.name = name;
        this.vendor = vendor;
    }

    /**
     * Reads the fields of an open struct up to its end, which is left for the caller; only name and
     * vendor are kept.
     */
    ClientInfo(BinaryReader in) {
        String name = null;
        String vendor = null;
        // Unknown fields are skipped, a missing name or vendor stays null, and a repeated one
        // keeps its last value.
        while (!in.atEnd()) {
            Element e = in.next();
            if ("name".equalsIgnoreCase(e.name)) {
                name = e.getStringValue();
            } else if ("vendor".equalsIgnoreCase(e.name)) {
                vendor = e.getStringValue();
            }
        }
        this.name = name;
        this.vendor = vendor;
    }

    public static ClientInfo build(String name, String vendor) {
        return new ClientInfo(name, vendor);
    }

    /**
     * Writes only the two fields; the caller opens and closes the enclosing struct.
     */
    public final void writeTo(BinaryWriter out) {
        out.writeUtf8String("name", name);
        out.writeUtf8String("vendor", vendor);
    }
}
