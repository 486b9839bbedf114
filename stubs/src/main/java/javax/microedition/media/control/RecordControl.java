/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.control.RecordControl, absent from
 * MicroEmulator 2.0.4: recording a capture player into a stream.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

	/**
	 * MMAPI's stopRecord, reset and setRecordLocation are absent here.
	 */
	void setRecordStream(OutputStream stream);

	void startRecord();

	void commit() throws IOException;
}
