/*
 * Wraps a DataInputStream so that callers read whole objects through Utils.readObject without
 * touching the stream itself.
 */
package com.jalreren.s40.storage;

import com.jalreren.s40.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;

public final class StorageReader {
	private DataInputStream input;

	public StorageReader(DataInputStream input) {
		this.input = input;
	}

	public final Object readObject() throws IOException {
		return Utils.readObject(input);
	}
}
