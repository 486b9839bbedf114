/*
 * Stand-in for the phone's "localmsg" protocol under MicroEmulator: its Connector resolves a URL
 * "localmsg://nokia.<service>" to this class (org.microemu.cldc.<protocol>.Connection). It hands out
 * a LocalMessageConnection to the named service, loaded through the running MIDlet's class loader so
 * that the app's casts to com.nokia.mid.s40.io types hold.
 */
package org.microemu.cldc.localmsg;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        ClassLoader loader = getClass().getClassLoader();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null) {
            loader = midlet.getClass().getClassLoader();
        }
        try {
            Class c = Class.forName("org.microemu.cldc.localmsg.LocalMessageConnection", true, loader);
            return (javax.microedition.io.Connection) c.getMethod("open", new Class[] {String.class})
                    .invoke(null, new Object[] {name});
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof IOException) {
                throw (IOException) e.getTargetException();
            }
            throw new IOException(e.getTargetException().toString());
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }
}
