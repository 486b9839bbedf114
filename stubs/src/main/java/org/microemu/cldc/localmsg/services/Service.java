/*
 * Base of the stand-ins for the phone's local services (localmsg://nokia.<service>). A request is an
 * "event" struct with a "name"; its fields are read into a table. The "Common" ProtocolVersion
 * handshake is answered here with the highest supported version that the offered list matches
 * ("1.0,2.[0-1]" style), or an empty version when none does. Replies echo the request's trans_id.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.cldc.localmsg.LocalMessageConnection;

public abstract class Service {
    private LocalMessageConnection connection;
    /** The version agreed in the handshake, or null. */
    protected String version;
    /** The watch of a state of the phone (see watch), or null. */
    private volatile Thread watcher;

    /** Supported protocol versions, the preferred first. */
    protected abstract String[] versions();

    /** Answers one request; fields holds the request's fields by name. */
    protected abstract void handle(String name, Hashtable fields) throws IOException;

    public final void attach(LocalMessageConnection connection) {
        this.connection = connection;
    }

    /** Called when the app closes the connection: a watch ends with it. */
    public void closed() {
        unwatch();
    }

    /** The phone's state that watch reads again every half second. */
    protected String watched() {
        return null;
    }

    /** Told by the watch each time the watched state changes. */
    protected void changed(String now) {
    }

    /** Starts the watch of the phone's state for this subscriber, once. */
    protected final synchronized void watch() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread() {
            public void run() {
                String last = watched();
                while (watcher == this) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    String now = watched();
                    if (!now.equals(last) && watcher == this) {
                        last = now;
                        changed(now);
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    protected final void unwatch() {
        watcher = null;
    }

    public final void receive(byte[] message) throws IOException {
        DataDecoder request = new DataDecoder("Conv-BEB", message, 0, message.length);
        request.getStart(14);
        String name = request.getString(13);
        Hashtable fields = readFields(request);
        if ("Common".equals(name)) {
            Hashtable common = (Hashtable) fields.get("message");
            if (common != null && "ProtocolVersion".equals(common.get("name"))) {
                version = chooseVersion((String) common.get("versions"));
                DataEncoder reply = event("Common", null);
                reply.putStart(14, "message");
                reply.put(13, "name", "ProtocolVersion");
                reply.put(10, "version", version == null ? "" : version);
                reply.putEnd(14, "message");
                send(reply);
            }
        } else {
            handle(name, fields);
        }
    }

    /** Starts an event; with a request, its trans_id is echoed with the same type. */
    protected static DataEncoder event(String name, Hashtable request) {
        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", name);
        if (request != null && request.get("trans_id") != null) {
            int type = ((Integer) request.get("trans_id/type")).intValue();
            e.put(type, "trans_id", ((Long) request.get("trans_id")).longValue());
        }
        return e;
    }

    /** Closes the event and puts it in the app's inbox. */
    protected final void send(DataEncoder e) {
        e.putEnd(14, "event");
        connection.deliver(e.getData());
    }

    protected static String setting(String key, String fallback) {
        return System.getProperty(key, fallback);
    }

    protected static long number(Hashtable fields, String name, long fallback) {
        Object value = fields == null ? null : fields.get(name);
        return value instanceof Long ? ((Long) value).longValue() : fallback;
    }

    /**
     * Reads the rest of a group: booleans as Boolean, integers as Long, strings as String, structs
     * and lists as Hashtable, arrays as Vector. The type of trans_id is kept under "trans_id/type".
     */
    static Hashtable readFields(DataDecoder d) throws IOException {
        Hashtable fields = new Hashtable();
        while (d.listHasMoreItems()) {
            int type = d.getType();
            String name = d.getName();
            fields.put(name, readValue(d, type));
            if ("trans_id".equals(name)) {
                fields.put("trans_id/type", new Integer(type));
            }
        }
        return fields;
    }

    private static Object readValue(DataDecoder d, int type) throws IOException {
        if (type == 0) {
            return new Boolean(d.getBoolean());
        }
        if (type >= 1 && type <= 9) {
            return new Long(d.getInteger(type));
        }
        if (type >= 10 && type <= 13) {
            return d.getString(type);
        }
        d.getStart(type);
        Object value;
        if (type == 16) {
            Vector items = new Vector();
            while (d.listHasMoreItems()) {
                items.addElement(readValue(d, d.getType()));
            }
            value = items;
        } else {
            value = readFields(d);
        }
        d.getEnd(type);
        return value;
    }

    private String chooseVersion(String offered) {
        String[] supported = versions();
        for (int i = 0; i < supported.length; i++) {
            int from = 0;
            while (offered != null && from <= offered.length()) {
                int comma = offered.indexOf(',', from);
                int to = comma < 0 ? offered.length() : comma;
                if (matches(offered.substring(from, to).trim(), supported[i])) {
                    return supported[i];
                }
                from = to + 1;
            }
        }
        return null;
    }

    /** Matches a version against a pattern where "[a-b]" stands for one digit from a to b. */
    private static boolean matches(String pattern, String version) {
        int p = 0;
        int v = 0;
        while (p < pattern.length() && v < version.length()) {
            char c = version.charAt(v++);
            if (pattern.charAt(p) == '[' && p + 4 < pattern.length() && pattern.charAt(p + 4) == ']') {
                if (c < pattern.charAt(p + 1) || c > pattern.charAt(p + 3)) {
                    return false;
                }
                p += 5;
            } else if (pattern.charAt(p++) != c) {
                return false;
            }
        }
        return p == pattern.length() && v == version.length();
    }
}
