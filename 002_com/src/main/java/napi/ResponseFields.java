package napi;

import java.io.IOException;

/**
 * Reads named fields from a response and maps blank values to null.
 */
public final class ResponseFields {

    /**
     * Retrieves an attribute value from a response, returning null if the value is blank
     * or missing.
     */
    public static final String getAttributeOrNull(String name, MessageReader reader)
            throws IOException, ParseException {
        // Reads the field as a UTF-16 string.
        String fieldValue = reader.nextNamed(name).getUtf16String();
        return StringUtil.isBlank(fieldValue) ? null : fieldValue;
    }

    /**
     * Retrieves a value from a response, returning null if the value is blank or missing.
     */
    public static final String getValueOrNull(String name, MessageReader reader)
            throws IOException, ParseException {
        // Reads the field with getString rather than the UTF-16 form used by getAttributeOrNull.
        String fieldValue = reader.nextNamed(name).getString();
        return StringUtil.isBlank(fieldValue) ? null : fieldValue;
    }
}
