package napi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The phone's local services answer what the app asks, spoken through Connector and the tree's own
 * Conv-BEB writer and reader.
 */
public class LocalServicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void scaleAnswersASmallerRealImage() throws Exception {
        File dir = tmp.getRoot();
        File photo = new File(dir, "photo.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpeg", photo);
        System.setProperty("stub.scale.dir", dir.getAbsolutePath());
        LocalMessageProtocolConnection c = open("nokia.image-processing", "1.0.0");

        MessageWriter w = new MessageWriter();
        w.startStruct("event");
        w.writeCharString("name", "Scale");
        w.writeUShort("trans_id", 7);
        w.writeUtf16String("filename", photo.getAbsolutePath());
        w.startStruct("limits");
        w.writeUShort("max_vres", 100);
        w.writeUShort("max_hres", 100);
        w.endStruct();
        w.writeString("aspect", "FullImage");
        w.writeHeader((byte) 2, "quality");
        w.output.write(85);
        w.endStruct();
        MessageReader r = request(c, w, "Scale");
        assertEquals(7, r.next().getUShort());
        assertEquals("Complete", r.next().getString());
        BufferedImage scaled = ImageIO.read(new File(r.next().getUtf16String()));
        assertEquals(100, scaled.getWidth());
        assertEquals(75, scaled.getHeight());
        c.close();
    }

    @Test(timeout = 20000)
    public void smsPutInTheSmsFileReachesTheSubscriber() throws Exception {
        File dir = tmp.getRoot();
        File sms = new File(dir, "sms.txt");
        System.setProperty("stub.sms.file", sms.getAbsolutePath());
        LocalMessageProtocolConnection c = open("nokia.messaging", "2.2");

        MessageWriter w = new MessageWriter();
        w.startStruct("event");
        w.writeCharString("name", "SubscribeMessages");
        w.writeUShort("trans_id", 1);
        w.endStruct();
        MessageReader r = request(c, w, "SubscribeMessages");
        assertEquals(1, r.next().getUShort());
        assertEquals("OK", r.next().getString());
        int subscription = r.next().getUShort();

        File part = new File(dir, "sms.part");
        FileOutputStream out = new FileOutputStream(part);
        out.write("Your activation code is 123-456\n".getBytes("UTF-8"));
        out.close();
        part.renameTo(sms);

        r = read(c, "MessageNotify");
        assertEquals(subscription, r.next().getUShort());
        assertEquals("SMS", r.next().getString());
        long id = r.next().getULong();
        assertFalse(sms.exists());

        w = new MessageWriter();
        w.startStruct("event");
        w.writeCharString("name", "GetMessageEntity");
        w.writeUShort("trans_id", 1);
        w.writeULong("message_id", id);
        w.endStruct();
        r = request(c, w, "GetMessageEntity");
        assertEquals(1, r.next().getUShort());
        assertEquals("OK", r.next().getString());
        assertEquals(id, r.next().getULong());
        r.nextNamedOfType("entity", 15);
        assertEquals("SMS", r.nextNamed("message_type").getString());
        assertEquals("Your activation code is 123-456", r.nextNamed("body_text").getString());
        c.close();
    }

    /** Opens the service and agrees on the protocol version, as the app's clients do first. */
    private static LocalMessageProtocolConnection open(String service, String version) throws Exception {
        LocalMessageProtocolConnection c = (LocalMessageProtocolConnection) Connector.open("localmsg://" + service);
        MessageWriter w = new MessageWriter();
        w.startStruct("event");
        w.writeCharString("name", "Common");
        w.startStruct("message");
        w.writeCharString("name", "ProtocolVersion");
        w.writeString("versions", version);
        w.endStruct();
        w.endStruct();
        MessageReader r = request(c, w, "Common");
        r.nextNamedOfType("message", 14);
        assertEquals("ProtocolVersion", r.next().getCharString());
        assertEquals(version, r.nextNamed("version").getString());
        return c;
    }

    private static MessageReader request(LocalMessageProtocolConnection c, MessageWriter w, String reply) throws Exception {
        byte[] data = w.output.toByteArray();
        c.send(data, 0, data.length);
        return read(c, reply);
    }

    /** Receives the next message and checks it is the named event; the reader stands after the name. */
    private static MessageReader read(LocalMessageProtocolConnection c, String name) throws IOException, ParseException {
        byte[] buffer = new byte[1024];
        int length = c.receive(buffer);
        MessageReader r = new MessageReader(buffer, 0, length);
        r.nextNamedOfType("event", 14);
        assertEquals(name, r.next().getCharString());
        return r;
    }
}
