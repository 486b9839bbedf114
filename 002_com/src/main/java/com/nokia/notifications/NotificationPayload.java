package com.nokia.notifications;

import java.io.IOException;

/**
 * Class for holding notification payload. Payload is stored as string
 * and it can be optionally base64 encoded.
 */
public interface NotificationPayload {

    /** Data in string format */
    public static final String ENCODING_STRING = "string";

    /** Data in base64 encoded format */
    public static final String ENCODING_BASE64 = "base64";

    /** Data as is */
    public static final String ENCODING_NONE = "";

    /**
     * Binary type; per getEncoding, such types default to base64, so read them with getBase64Data
     * rather than getData.
     */
    public static final String TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * Returns default encoding which depends on data type.
     * Defaults to UTF-8 for text types like "application/xml"
     * and to base64 for binary types like "application/octetstream"
     * @return    encoding string
     */
    public String getEncoding();

    /**
     * Returns notification payload as string in UTF-8 unless it was base64 encoded.
     * In such case "US-ASCII" must be used.
     * @return    String data
     */
    public String getData();


    /**
     * Returns notification payload as byte array.
     * Most likely this is used for binary data. Use encoding
     * parameter for string-based data.
     * @return    byte array
     * @throws    java.io.IOException if decoding fails. This could occur
     *            if developer has modified original payload with some illegal data.
     */
    public byte[] getBase64Data() throws IOException;

    /**
     * Returns type of data as defined by sender.
     * @return    type of data as defined from the sender
     */
    public String getType();
}
