/*
 * Stand-in for the phone's call handling service (localmsg://nokia.call-handling), version 2.0.
 * CallStatusSubscribe is accepted; the emulated phone has no calls, so no CallStatusNotify follows.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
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
        }
    }
}
