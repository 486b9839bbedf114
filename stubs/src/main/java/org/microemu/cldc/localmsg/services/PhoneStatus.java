/*
 * Stand-in for the phone's status service (localmsg://nokia.phone-status), versions 1.0 to 1.4. A Query
 * for the current state of signal_str, sim_status or wifi_signal_strength is answered from the settings
 * stub.signal (percent, default 100), stub.sim.status (default "Ready"), stub.wifi.status (default
 * "Connected") and stub.wifi.signal (percent, default 100). One SIM.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Hashtable;

public final class PhoneStatus extends Service {

    protected String[] versions() {
        return new String[] {"1.4", "1.3", "1.2", "1.1", "1.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if (!"Query".equals(name)) {
            return;
        }
        Hashtable asked = (Hashtable) fields.get("subscriptions");
        DataEncoder reply = event(name, fields);
        reply.put(10, "status", "OK");
        reply.putStart(15, "subscriptions");
        if (asked != null && asked.get("signal_str") != null) {
            reply.putStart(14, "signal_str");
            // The level comes from a setting; a real phone reports its live signal.
            reply.put(2, "level", Integer.parseInt(setting("stub.signal", "100")));
            reply.putEnd(14, "signal_str");
        }
        if (asked != null && asked.get("sim_status") != null) {
            reply.putStart(14, "sim_status");
            reply.put(10, "status", setting("stub.sim.status", "Ready"));
            reply.putEnd(14, "sim_status");
        }
        if (asked != null && asked.get("wifi_signal_strength") != null) {
            reply.putStart(14, "wifi_signal_strength");
            reply.put(10, "status", setting("stub.wifi.status", "Connected"));
            reply.put(2, "level", Integer.parseInt(setting("stub.wifi.signal", "100")));
            reply.putEnd(14, "wifi_signal_strength");
        }
        reply.putEnd(15, "subscriptions");
        send(reply);
    }
}
