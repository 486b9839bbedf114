/*
 * Reads and writes the sender JID, recipient JID and optional message id used by message formats.
 * A subclass such as ChannelMessage calls parseBase and writeTo before handling its own fields, so
 * these three fields come first, in the same order, on both read and write.
 */
package app;

import com.jalreren.s40.util.Utils;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Base class for different message formats. Contains a subset of the common msg fields.
 */
public abstract class BaseMessage {

    private Jid from;
    private Jid to;
    private String msgId;

    BaseMessage() {}

    public void parseBase(BinaryReader reader, int[] protVersion) throws MessageFormatException, IOException {
        from = JidIo.readJid("from", reader);
        to = JidIo.readJid("to", reader);
        msgId = Utils.parseOptionalString("msg_id", reader);
    }

    public void writeTo(DataOutput dos) throws IOException {
        JidIo.writeJid(dos, from);
        JidIo.writeJid(dos, to);
        StringIo.writeNullableString(msgId, dos);
    }

}
