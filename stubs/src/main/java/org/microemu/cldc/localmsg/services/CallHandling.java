/*
 * Stand-in for the phone's call handling service (localmsg://nokia.call-handling), version 2.0.
 * The phone's call is the status (1 coming, 2 setup, 3 remote alerting, 4 active, 5 held, 6 ended)
 * written in the file the setting stub.call.file names; no file, or no number in it, is no call.
 * CallStatusSubscribe is answered OK; with notify_support, the file is read again every half second
 * while the app stays connected, and each change of the status is sent as a CallStatusNotify. While
 * a call goes on (1 to 5) the phone's camera is stopped (see javax.microedition.media.DevicePlayer).
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

public final class CallHandling extends Service {
    protected String[] versions() {
        return new String[] {"2.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if ("CallStatusSubscribe".equals(name)) {
            DataEncoder reply = event(name, fields);
            reply.put(10, "status", "OK");
            send(reply);
            if (Boolean.TRUE.equals(fields.get("notify_support"))) {
                watch();
            }
        }
    }

    protected String watched() {
        return String.valueOf(status());
    }

    /** Each new status is told, but for no call (0). */
    protected void changed(String now) {
        if (!now.equals("0")) {
            DataEncoder e = event("CallStatusNotify", null);
            e.put(10, "status", "OK");
            e.put(2, "call_id", 1);
            e.put(2, "call_status", Integer.parseInt(now));
            send(e);
        }
    }

    /** The status of the phone's call, 0 for none. */
    private static int status() {
        String path = setting("stub.call.file", null);
        try {
            String text = path == null ? "" : new String(Files.readAllBytes(Paths.get(path)), "UTF-8").trim();
            return text.matches("[1-6]") ? Integer.parseInt(text) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** True while a call goes on. */
    public static boolean inCall() {
        int status = status();
        return status > 0 && status < 6;
    }
}
