/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.file.FileInputStream: reads a phone file.
 * A file that cannot be opened fails on the first read.
 */
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.io.InputStream;

public class FileInputStream extends InputStream {
    private InputStream in;
    private IOException failure;

    public FileInputStream(File file) {
        try {
            in = new java.io.FileInputStream(file.host());
        } catch (IOException e) {
            failure = e;
        }
    }

    public int read() throws IOException {
        return open().read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return open().read(b, off, len);
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }

    private InputStream open() throws IOException {
        if (in == null) {
            throw failure;
        }
        return in;
    }
}
