/*
 * Stand-in for the phone's notifications enabler (localmsg://nokia.ombserver), versions 2.1 to 2.3.
 * It answers Initialize, Register, Unregister, UpdateSubscription, GetNid, Set/GetWakeUp,
 * Set/GetReceiveAtLatest, SetAudioAlert, GetStored, GetClientVersion and Shutdown with status 0 (an
 * unknown request gets status 1). Once a client is registered and has event bit 256 on, it gets a
 * ConnStatus event: online (conn_status 2). A notification posted to the enabler reaches every
 * registered client with event bit 16 on as a PointToPoint event; with no such client it is stored
 * and handed out on the next GetStored, or as soon as a client is registered with that bit on
 * (before its ConnStatus online, as a phone hands over the notification that woke the app). The store
 * outlives the app when the setting stub.omb.stored names a file (one payload a line): what is in it
 * when the app starts and registers is what the phone kept for it while it wasn't running (a push
 * that starts the app).
 *
 * Posting: post(payload) in the same JVM, or a line of UTF-8 text per notification sent to the
 * loopback port the enabler listens on (setting stub.omb.port, default a free port). The NID that
 * GetNid answers is the setting stub.omb.nid, or else "127.0.0.1:<port>" of that listener, so whoever
 * holds a NID knows where to post.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class OmbServer extends Service {
    private static final Vector clients = new Vector();
    private static final Vector stored = new Vector();
    private static ServerSocket listener;
    private static boolean wakeUp;
    private static long receiveAtLatest;
    private static int lastMessageId;

    private boolean registered;
    private int events;

    protected String[] versions() {
        return new String[] {"2.3", "2.2", "2.1"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        DataEncoder reply = event(name, fields);
        boolean online = false;
        boolean getStored = false;
        reply.put(6, "status", 0);
        if ("Initialize".equals(name)) {
            listen();
            if (!clients.contains(this)) {
                clients.addElement(this);
            }
        } else if ("Register".equals(name)) {
            if (!clients.contains(this)) {
                clients.addElement(this);
            }
            registered = true;
            online = (events & 256) != 0;
        } else if ("Unregister".equals(name)) {
            registered = false;
        } else if ("UpdateSubscription".equals(name)) {
            int before = events;
            events = (int) number(fields, "event_subscriptions", 0);
            online = registered && (before & 256) == 0 && (events & 256) != 0;
        } else if ("GetNid".equals(name)) {
            reply.put(10, "msg_id", "");
            reply.put(4, "nid_req_status", 1);
            reply.put(10, "nid", nid());
        } else if ("SetWakeUp".equals(name)) {
            wakeUp = Boolean.TRUE.equals(fields.get("wakeup"));
        } else if ("GetWakeUp".equals(name)) {
            reply.put(0, "wakeup", wakeUp);
        } else if ("SetReceiveAtLatest".equals(name)) {
            receiveAtLatest = number(fields, "receive_at_latest", 0);
        } else if ("GetReceiveAtLatest".equals(name)) {
            reply.put(7, "receive_at_latest", receiveAtLatest);
        } else if ("GetStored".equals(name)) {
            getStored = true;
        } else if ("GetClientVersion".equals(name)) {
            reply.put(10, "client_version", setting("stub.enabler.version", "1.4.0"));
        } else if (!"SetAudioAlert".equals(name) && !"Shutdown".equals(name)) {
            reply = event(name, fields);
            reply.put(6, "status", 1);
        }
        send(reply);
        // what was kept reaches a client registered for it before it hears it is online
        Vector toHand = getStored || registered && (events & 16) != 0 ? takeStored() : null;
        for (int i = 0; toHand != null && i < toHand.size(); i++) {
            pointToPoint((String) toHand.elementAt(i));
        }
        if (online) {
            DataEncoder e = event("ConnStatus", null);
            e.put(4, "conn_status", 2);
            e.put(4, "reason", 0);
            send(e);
        }
    }

    public void closed() {
        clients.removeElement(this);
    }

    /** A notification with this payload reaches the listening clients, or is stored for GetStored. */
    public static synchronized void post(String payload) {
        boolean taken = false;
        for (int i = 0; i < clients.size(); i++) {
            OmbServer client = (OmbServer) clients.elementAt(i);
            if (client.registered && (client.events & 16) != 0) {
                client.pointToPoint(payload);
                taken = true;
            }
        }
        if (!taken) {
            keep(payload);
        }
    }

    /** Stores a notification: in the file stub.omb.stored names, else (or when it can't be written) in memory. */
    private static void keep(String payload) {
        String file = setting("stub.omb.stored", null);
        try {
            if (file != null) {
                Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                out.write(payload + "\n");
                out.close();
                return;
            }
        } catch (IOException e) {
            // kept in memory below
        }
        stored.addElement(payload);
    }

    /** The stored notifications, also those in the file stub.omb.stored names; the store is empty after. */
    private static synchronized Vector takeStored() throws IOException {
        Vector all = (Vector) stored.clone();
        stored.removeAllElements();
        String file = setting("stub.omb.stored", null);
        if (file != null && new File(file).exists()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.length() > 0) {
                    all.addElement(line);
                }
            }
            in.close();
            new File(file).delete();
        }
        return all;
    }

    /** The NID of this phone's enabler. */
    public static synchronized String nid() throws IOException {
        String nid = setting("stub.omb.nid", null);
        return nid != null ? nid : "127.0.0.1:" + listen();
    }

    private void pointToPoint(String payload) {
        DataEncoder e = event("PointToPoint", null);
        e.put(10, "from", "");
        e.put(10, "to", "");
        synchronized (OmbServer.class) {
            e.put(11, "msg_id", "msg" + ++lastMessageId);
        }
        e.put(0, "wakeup", wakeUp);
        putLong(e, "send_at_latest", 0);
        e.put(0, "haspayload", true);
        e.put(11, "content", payload);
        e.put(11, "type", "text/plain");
        e.put(11, "encoding", "text");
        e.put(11, "channel_path", "");
        e.put(11, "from_app", "");
        putLong(e, "timestamp", System.currentTimeMillis());
        e.put(11, "publisher", setting("stub.omb.publisher", "localhost"));
        e.put(10, "receipt_id", "");
        e.put(11, "from_mod", "");
        e.put(11, "to_mod", "");
        e.put(11, "to_app", "");
        e.put(11, "resource", "");
        // from version 2.2 on, a notification carries title, subtitle, type, icon and silent flag
        if (version != null && version.compareTo("2.2") >= 0) {
            e.put(11, "title", "");
            e.put(11, "subtitle", "");
            e.put(11, "type", "");
            e.put(11, "icon_uri", "");
            e.put(0, "silent", false);
        }
        send(e);
    }

    /** A long as an array of 8 bytes, the most significant first. */
    private static void putLong(DataEncoder e, String name, long value) {
        e.putStart(16, name);
        for (int shift = 56; shift >= 0; shift -= 8) {
            e.put(1, name, value >> shift);
        }
        e.putEnd(16, name);
    }

    /** Starts the loopback listener for posts once; answers its port. */
    private static synchronized int listen() throws IOException {
        if (listener == null) {
            int port = Integer.parseInt(setting("stub.omb.port", "0"));
            listener = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread() {
                public void run() {
                    while (true) {
                        try {
                            Socket s = listener.accept();
                            try {
                                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                                for (String line = in.readLine(); line != null; line = in.readLine()) {
                                    if (line.length() > 0) {
                                        post(line);
                                    }
                                }
                            } finally {
                                s.close();
                            }
                        } catch (IOException e) {
                            // a broken post: wait for the next one
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        return listener.getLocalPort();
    }
}
