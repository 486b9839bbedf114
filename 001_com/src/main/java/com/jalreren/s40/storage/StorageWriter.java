/*
 * Wraps a DataOutputStream and writes each object through Utils.writeObject, the counterpart of
 * StorageReader's readObject.
 */
package com.jalreren.s40.storage;

import com.jalreren.s40.util.Utils;

import java.io.DataOutputStream;
import java.io.IOException;

public final class StorageWriter {
	private DataOutputStream output;

	public StorageWriter(DataOutputStream output) {
		this.output = output;
	}

	public final void writeObject(Object object) throws IOException {
		Utils.writeObject(object, output);
	}
}
