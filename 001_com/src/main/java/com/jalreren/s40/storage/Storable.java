/*
 * Contract for objects written through StorageWriter, read back through StorageReader, and
 * reporting getSerialVersion.
 */
package com.jalreren.s40.storage;

import java.io.IOException;

public interface Storable {
    public int getSerialVersion();
    public void writeTo(StorageWriter output) throws IOException;
    public void readFrom(StorageReader input) throws IOException;
}
