/*
 * Drives a single picture pick through the local file UI service. open connects, offers protocol
 * version 1.0 and starts the reader thread; the version reply triggers onVersionReceived, which
 * requests one picture from the configured storage. The FileSelect reply becomes one call on the
 * FileSelectListener, after which the service closes, ending the reader loop.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;

import java.io.IOException;

public final class FileBrowsingServiceApi extends ServiceBaseApi implements VersionListener {
	
	private final byte[] buffer = new byte[1024];
	
	/**
	 * Sent as the memory field of the request; nothing in this class changes it.
	 */
	private String storage = "All";
	private FileSelectListener fileSelectListener = null;
	
	/**
	 * Only registers for the version callback; nothing is connected until open runs.
	 */
	protected FileBrowsingServiceApi() {
		setListener(this);
	}
	
	public final void setFileSelectListener(FileSelectListener listener) {
		this.fileSelectListener = listener;
	}
	
	/**
	 * Entries are read until an IOException ends the list, so only the last entry's values
	 * survive. The listener gets that entry's format when the helper's extension, lowercased, is
	 * "jpg", onFileSelectCancelled for other extensions, and null when no entry or a non-ok status
	 * came back.
	 */
	private void decodeFileSelect(DataDecoder decoder) throws IOException {
		decoder.getInteger(5);
		String status = decoder.getString(10);
		if (status.toLowerCase().equals("ok")) {
			Logger.log("INFO", "decodeFileSelectMessage: status = ok");
			String selectedFile = null;
			String format = null;
			decoder.getStart(16);
			try {
				// entries are read until the decoder runs past the end of the list
				while (true) {
					decoder.getStart(14);
					selectedFile = decoder.getString(10);
					decoder.getString(11);
					format = decoder.getString(11);
					decoder.getBoolean();
					decoder.getInteger(7);
					decoder.getEnd(14);
				}
			} catch (IOException e) {
				Logger.log("INFO", "decodeFileSelectMessage: IOException");
			} finally {
				decoder.getEnd(16);
				if (null != fileSelectListener) {
					if (null != selectedFile) {
						String ext = MediaContentHelper.getFileExtension(format);
						if (!ext.toLowerCase().equals("jpg")) {
							fileSelectListener.onFileSelectCancelled();
						} else {
							fileSelectListener.onFileSelected(format);
						}
					} else {
						fileSelectListener.onFileSelected(null);
					}
				}
				// Closing clears the open flag, so the reader stops after this reply.
				close();
			}
		} else {
			if (null != fileSelectListener) {
				fileSelectListener.onFileSelected(null);
			}
			close();
		}
	}
	
	/**
	 * The listener should be set before this runs, since the reply may be decoded on the reader
	 * thread any time after start.
	 */
	protected final void open() {
		openConnection("localmsg://nokia.file-ui");
		sendProtocolVersions("1.0");
		new FileBrowsingReaderThread(this).start();
	}
	
	public final void onVersionReceived() {
		Logger.log("INFO", "Version received: " + version);
		LocalMessageProtocolConnection connection = getMessageConnection();
		if (null != connection) {
			try {
				DataEncoder encoder = new DataEncoder("Conv-BEB");
				encoder.putStart(14, "event");
				encoder.put(13, "name", "FileSelect");
				// The id is not stored; decodeFileSelect reads the reply's id and discards it.
				encoder.put(5, "trans_id", (short) (System.currentTimeMillis() % 255));
				encoder.put(10, "memory", storage);
				encoder.put(10, "media_type", "Picture");
				encoder.put(0, "multiple_selection", false);
				encoder.put(11, "starting_url", "");
				encoder.putEnd(14, "event");
				byte[] data = encoder.getData();
				connection.send(data, 0, data.length);
			} catch (Exception e) {
				Logger.describeError(e, "FileBrowsingServiceAPI", "openGallery");
			}
		}
	}

	static void readEvents(FileBrowsingServiceApi fileBrowsingAPI) {
		LocalMessageProtocolConnection connection = fileBrowsingAPI.getMessageConnection();
		if (null != connection) {
			// Unlike the calling reader, there is no sleep between receives, and failures are
			// logged rather than dropped silently.
			while (fileBrowsingAPI.open) {
				try {
					int dataLen = connection.receive(fileBrowsingAPI.buffer);
					DataDecoder decoder = new DataDecoder("Conv-BEB", fileBrowsingAPI.buffer, 0, dataLen);
					decoder.getStart(14);
					String method = decoder.getString(13);
					if ("Common".equalsIgnoreCase(method)) {
						fileBrowsingAPI.handleCommonEvent(decoder);
						Logger.log("INFO", "Version message got: " + fileBrowsingAPI.version);
					} else if ("FileSelect".equalsIgnoreCase(method)) {
						fileBrowsingAPI.decodeFileSelect(decoder);
						Logger.log("INFO", "File select message got");
					} else {
						Logger.log("INFO", "other method");
					}
					decoder.getEnd(14);
				} catch (Exception e) {
					Logger.describeError(e, "FileBrowsingServiceAPI", "readEvents");
				}
			}
		}
	}
	
}
