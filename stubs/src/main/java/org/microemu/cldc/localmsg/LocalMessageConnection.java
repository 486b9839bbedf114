/*
 * Stand-in for the phone's local message connection (com.nokia.mid.s40.io.LocalMessageProtocolConnection)
 * to one of its services. A message sent here is handed to the service at once; what the service answers
 * or announces waits in this connection's inbox until receive takes it.
 */
package org.microemu.cldc.localmsg;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.localmsg.services.CallHandling;
import org.microemu.cldc.localmsg.services.Contacts;
import org.microemu.cldc.localmsg.services.FileUi;
import org.microemu.cldc.localmsg.services.ImageProcessing;
import org.microemu.cldc.localmsg.services.Messaging;
import org.microemu.cldc.localmsg.services.OmbServer;
import org.microemu.cldc.localmsg.services.PhoneStatus;
import org.microemu.cldc.localmsg.services.ProductInfo;
import org.microemu.cldc.localmsg.services.Service;
import org.microemu.cldc.localmsg.services.ServiceCam;
import org.microemu.cldc.localmsg.services.UiStatus;

public final class LocalMessageConnection implements LocalMessageProtocolConnection {
    private final Vector inbox = new Vector();
    private boolean closed;
    private Service service;

    /** Opens a connection to the service a URL "localmsg://nokia.<service>" names. */
    public static LocalMessageConnection open(String url) throws IOException {
        String name = url.substring(url.indexOf("://") + 3);
        Service service;
        if ("nokia.image-processing".equals(name)) {
            service = new ImageProcessing();
        } else if ("nokia.file-ui".equals(name)) {
            service = new FileUi();
        } else if ("nokia.messaging".equals(name)) {
            service = new Messaging();
        } else if ("nokia.ombserver".equals(name)) {
            service = new OmbServer();
        } else if ("nokia.ui-status".equals(name)) {
            service = new UiStatus();
        } else if ("nokia.phone-status".equals(name)) {
            service = new PhoneStatus();
        } else if ("nokia.product-info".equals(name)) {
            service = new ProductInfo();
        } else if ("nokia.call-handling".equals(name)) {
            service = new CallHandling();
        } else if ("nokia.contacts".equals(name)) {
            service = new Contacts();
        } else if ("nokia.service-cam".equals(name)) {
            service = new ServiceCam();
        } else {
            throw new ConnectionNotFoundException("no local service " + name);
        }
        LocalMessageConnection connection = new LocalMessageConnection();
        connection.service = service;
        service.attach(connection);
        return connection;
    }

    public LocalMessageProtocolMessage newMessage(byte[] data) {
        return new Message(data);
    }

    public void send(byte[] data, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        byte[] message = new byte[length];
        System.arraycopy(data, offset, message, 0, length);
        service.receive(message);
    }

    public int receive(byte[] buffer) throws IOException {
        byte[] message = take();
        if (message.length > buffer.length) {
            throw new IOException("message of " + message.length + " bytes does not fit the buffer");
        }
        System.arraycopy(message, 0, buffer, 0, message.length);
        return message.length;
    }

    public void receive(LocalMessageProtocolMessage message) throws IOException {
        ((Message) message).data = take();
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            notifyAll();
        }
        service.closed();
    }

    /** Puts a message from the service in the inbox; dropped once the connection is closed. */
    public synchronized void deliver(byte[] message) {
        if (!closed) {
            inbox.addElement(message);
            notifyAll();
        }
    }

    private synchronized byte[] take() throws IOException {
        while (inbox.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
        if (closed) {
            throw new IOException("connection closed");
        }
        byte[] message = (byte[]) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return message;
    }

    private static final class Message implements LocalMessageProtocolMessage {
        byte[] data;

        Message(byte[] data) {
            this.data = data == null ? new byte[0] : data;
        }

        public byte[] getData() {
            return data;
        }

        public int getLength() {
            return data.length;
        }
    }
}
