/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.file.FileOutputStream: writes a phone file,
 * creating its folders; the last flag appends.
 */
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStream extends OutputStream {
    private final OutputStream out;

    public FileOutputStream(File file, boolean create, boolean append) throws IOException {
        java.io.File host = file.host();
        if (host.getParentFile() != null) {
            host.getParentFile().mkdirs();
        }
        out = new java.io.FileOutputStream(host, append);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        out.close();
    }
}
