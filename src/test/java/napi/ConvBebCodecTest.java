package napi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import org.junit.Test;

/** The phone codec stand-in and the tree's own Conv-BEB writer and reader understand each other. */
public class ConvBebCodecTest {

    @Test
    public void treeWriterToDataDecoder() throws Exception {
        MessageWriter w = new MessageWriter();
        w.startStruct("event");
        w.writeCharString("name", "Scale");
        w.writeUShort("trans_id", 513);
        w.writeUtf16String("filename", "C:/Data/f\u00f6to.jpg");
        w.writeBoolean("shareable", true);
        w.writeULong("size", 4000000000L);
        w.startStruct("limits");
        w.writeString("aspect", "FullImage");
        w.endStruct();
        w.endStruct();
        byte[] data = w.output.toByteArray();

        DataDecoder d = new DataDecoder("Conv-BEB", data, 0, data.length);
        d.getStart(14);
        assertEquals("Scale", d.getString(13));
        assertEquals("trans_id", d.getName());
        assertEquals(513, d.getInteger(5));
        assertEquals("C:/Data/f\u00f6to.jpg", d.getString(11));
        assertEquals(true, d.getBoolean());
        assertEquals(4000000000L, d.getInteger(7));
        d.getStart(14);
        assertEquals("FullImage", d.getString(10));
        assertFalse(d.listHasMoreItems());
        d.getEnd(14);
        d.getEnd(14);
    }

    @Test
    public void dataEncoderToTreeReader() throws Exception {
        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", "GetNid");
        e.put(7, "trans_id", 3L);
        e.put(4, "nid_req_status", -2);
        e.put(11, "nid", "127.0.0.1:4000");
        e.putStart(16, "timestamp");
        for (int shift = 56; shift >= 0; shift -= 8) {
            e.put(1, "timestamp", 1234567890123L >> shift);
        }
        e.putEnd(16, "timestamp");
        e.putStart(15, "entity");
        e.put(10, "body_text", "code 1234");
        e.putEnd(15, "entity");
        e.putEnd(14, "event");
        byte[] data = e.getData();

        MessageReader r = new MessageReader(data, 0, data.length);
        assertEquals("event", r.nextNamedOfType("event", 14).name);
        assertEquals("GetNid", r.next().getCharString());
        assertEquals(3L, r.next().getULong());
        assertEquals(-2, r.next().getShort());
        assertEquals("127.0.0.1:4000", r.next().getUtf16String());
        assertEquals(1234567890123L, r.readNamedLong("timestamp"));
        r.nextNamedOfType("entity", 15);
        assertEquals("code 1234", r.next().getString());
        r.skipEnd();
        r.skipEnd();
    }
}
