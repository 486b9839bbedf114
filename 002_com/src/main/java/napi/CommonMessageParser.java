/*
 * Decodes a reply to the shared Common event into a pair of strings: Error with its status, or
 * ProtocolVersion with the version value. A parse or read failure, or a message that yields
 * neither pair, becomes an IllegalArgumentException, so a successful call always returns a
 * two-element array.
 */
package napi;

import java.io.IOException;

public final class CommonMessageParser {

    public static String[] parseCommonMessage(byte[] data, int offset,
            int length) {
        String[] values = null;
        try {
            MessageReader reader = new MessageReader(data, 0, length);
            reader.nextNamedOfType("event", 14);
            String upperName = reader.nextNamed("name").getCharString();

            if (upperName.equalsIgnoreCase("Common")) {
                reader.nextNamedOfType("message", 14);
                String name = reader.nextNamed("name").getCharString();

                if (name.equalsIgnoreCase("Error")) {
                    String status = reader.nextNamed("status").getString();
                    values = new String[]{
                        "Error",
                        status
                    };
                } else if (name.equalsIgnoreCase("ProtocolVersion")) {

                    MessageElement me = reader.next();
                    // Only an element of type 10 named version or versions is accepted, and both
                    // names give the same result. Anything else leaves values null.
                    if (me != null && me.type == 10) {
                        String value;
                        if (me.name.equals("version")) {
                            value = me.getString();
                            values = new String[]{
                                "ProtocolVersion",
                                value
                            };
                        } else if (me.name.equals("versions")) {
                            value = me.getString();
                            values = new String[]{
                                "ProtocolVersion",
                                value
                            };
                        }
                    }
                }
            }

            // Expects the end of the message struct and then the end of the event struct. A failed
            // read here discards any values already found.
            reader.nextNamedOfType("message", -2);
            reader.nextNamedOfType("event", -2);
        } catch (ParseException ex) {
            values = null;
        } catch (IOException e) {
            values = null;
        }

        if (values == null)
            throw new IllegalArgumentException("Invalid common message");
        return values;
    }
}
