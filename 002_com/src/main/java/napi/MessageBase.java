package napi;

import java.io.IOException;

/**
 * Partially implements an incoming message.
 * Reads the from, to and msg_id components.
 * <pre>
 * from ""
 * to ""
 * msg_id "0106800000F0CAD6-75B0-42AD-9611-4FCB89C36D8E"
 * </pre>
 */
public abstract class MessageBase {

    MessageBase() {
    }
    
    /**
     * Reads from, to and msg_id in that order. Overrides must call this before reading their own
     * fields.
     */
    public void readHeader(MessageReader mr, int[] counts) throws IOException, ParseException {
        OmbClient.readOptionalChannel("from", mr);
        OmbClient.readOptionalChannel("to", mr);

        ResponseFields.getAttributeOrNull("msg_id", mr);
    }
}
