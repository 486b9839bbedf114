package napi;

import java.io.IOException;

public final class ResponseFields {

    /**
     * Retrieves an attribute value from a response, returning null if the value is blank
     * or missing.
     */
    public static final String getAttributeOrNull(String name, MessageReader reader)
            throws IOException, ParseException {
        String fieldValue = reader.getElement(name).getAttribute();
        return StringUtil.isBlank(fieldValue) ? null : fieldValue;
    }

    /**
     * Retrieves a value from a response, returning null if the value is blank or missing.
     */
    public static final String getValueOrNull(String name, MessageReader reader)
            throws IOException, ParseException {
        String fieldValue = reader.getElement(name).getValue();
        return StringUtil.isBlank(fieldValue) ? null : fieldValue;
    }
}
