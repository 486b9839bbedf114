/*
 * Stand-in for the phone's camera and microphone players and its AMR decoder (MMAPI, JSR-135), which
 * MicroEmulator 2.0.4 lacks; made by the Manager shadow.
 * - camera ("capture://image"): a VideoControl whose snapshot is the bytes of the image file the
 *   system property "stubs.camera" names (by default the sample JPEG /stubs/camera.jpg on the
 *   classpath); the viewfinder shows nothing. A call takes the camera: a started camera stops
 *   (STOPPED) as soon as the phone has a call (see the call handling stand-in), and stays stopped
 *   until it is started again.
 * - microphone ("capture://audio"): a RecordControl that writes silence as AMR (the "#!AMR" header and
 *   one NO_DATA frame per 20 ms recorded).
 * - "audio/amr" streams: played as silence lasting their frames, then END_OF_MEDIA.
 * - "audio/mpeg" streams (MPEG audio layer III): played as silence lasting their frames (the
 *   frame headers give each frame's size and samples), then END_OF_MEDIA; the JDK has no MP3 decoder.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.cldc.localmsg.services.CallHandling;

final class DevicePlayer implements Player {

	static final String CAMERA_PROPERTY = "stubs.camera";
	private static final String SAMPLE_IMAGE = "/stubs/camera.jpg";
	private static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	private static final int AMR_NO_DATA = 0x7C;
	private static final int AMR_FRAME_MS = 20;

	private final String contentType;
	private final Control control;
	/** microseconds; TIME_UNKNOWN for the capture players */
	private final long duration;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int runs;

	private DevicePlayer(String contentType, Control control, long duration) {
		this.contentType = contentType;
		this.control = control;
		this.duration = duration;
	}

	static Player camera() {
		return new DevicePlayer("image/jpeg", new Camera(), TIME_UNKNOWN);
	}

	static Player microphone() {
		return new DevicePlayer("audio/amr", new Microphone(), TIME_UNKNOWN);
	}

	/** Counts the AMR frames: a header byte whose type gives the size of the speech data after it. */
	static Player amr(InputStream stream) throws IOException {
		byte[] data = readAll(stream);
		int[] sizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5 };
		int frames = 0;
		for (int i = AMR_HEADER.length; i < data.length; frames++) {
			int type = (data[i] >> 3) & 0x0F;
			i += 1 + (type < sizes.length ? sizes[type] : 0);
		}
		return new DevicePlayer("audio/amr", null, frames * AMR_FRAME_MS * 1000L);
	}

	/** Adds up the layer III frames: each header gives the frame's bit rate, sample rate and padding. */
	static Player mp3(InputStream stream) throws IOException {
		byte[] data = readAll(stream);
		int[] kbps = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, // MPEG 1
				0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }; // MPEG 2 and 2.5
		int[] rates = { 44100, 48000, 32000 };
		long micros = 0;
		for (int i = 0; i + 4 <= data.length;) {
			int version = (data[i + 1] >> 3) & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
			int bitrate = (data[i + 2] >> 4) & 0x0F;
			int rate = (data[i + 2] >> 2) & 3;
			if ((data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xE6) != 0xE2 || version == 1 || bitrate == 0
					|| bitrate == 15 || rate == 3) {
				i++; // no layer III frame header here (a tag or junk): look at the next byte
				continue;
			}
			int samples = version == 3 ? 1152 : 576;
			int sampleRate = rates[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int bits = kbps[(version == 3 ? 0 : 15) + bitrate] * 1000;
			micros += samples * 1000000L / sampleRate;
			i += samples / 8 * bits / sampleRate + ((data[i + 2] >> 1) & 1);
		}
		return new DevicePlayer("audio/mpeg", null, micros);
	}

	public synchronized void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	/**
	 * A closed player returns quietly here; MMAPI throws IllegalStateException once a Player is
	 * CLOSED.
	 */
	public void start() {
		final int run;
		synchronized (this) {
			prefetch();
			if (state != PREFETCHED) {
				return;
			}
			state = STARTED;
			run = ++runs;
		}
		update(PlayerListener.STARTED, new Long(0));
		if (control instanceof Camera) {
			new Thread() {
				public void run() {
					while (DevicePlayer.this.getState() == STARTED && run == runs && !CallHandling.inCall()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
					if (run == runs) {
						DevicePlayer.this.stop();
					}
				}
			}.start();
		}
		if (duration != TIME_UNKNOWN) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(duration / 1000);
					} catch (InterruptedException e) {
					}
					synchronized (DevicePlayer.this) {
						if (state != STARTED || run != runs) {
							return;
						}
						state = PREFETCHED;
					}
					update(PlayerListener.END_OF_MEDIA, new Long(duration));
				}
			}.start();
		}
	}

	public void stop() {
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			state = PREFETCHED;
		}
		update(PlayerListener.STOPPED, new Long(0));
	}

	public void deallocate() {
		stop();
		synchronized (this) {
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			state = CLOSED;
		}
		MIDletBridge.removeMediaPlayer(this);
		update(PlayerListener.CLOSED, null);
	}

	private void update(String event, Object data) {
		Vector copy = new Vector();
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				copy.addElement(listeners.elementAt(i));
			}
		}
		for (int i = 0; i < copy.size(); i++) {
			((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, data);
		}
	}

	public long setMediaTime(long now) {
		// The position is ignored and 0 returned here; MMAPI seeks and returns the time actually
		// set.
		return 0;
	}

	public long getMediaTime() {
		// Always TIME_UNKNOWN here, where MMAPI reports the current playback position.
		return TIME_UNKNOWN;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Ignored: each start plays once, where MMAPI repeats playback count times (-1 without end).
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		synchronized (listeners) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	public Control[] getControls() {
		return control == null ? new Control[0] : new Control[] { control };
	}

	/** "VideoControl", "RecordControl" or the full interface name. */
	public Control getControl(String type) {
		// A null type throws NullPointerException here; MMAPI specifies IllegalArgumentException.
		try {
			Class wanted = Class.forName(type.indexOf('.') < 0 ? "javax.microedition.media.control." + type : type);
			return wanted.isInstance(control) ? control : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static final class Camera implements VideoControl {

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayLocation(int x, int y) {
		}

		public void setDisplaySize(int width, int height) {
		}

		public void setVisible(boolean visible) {
		}

		/** The image file as it is, whatever type is asked for. */
		public byte[] getSnapshot(String imageType) throws MediaException {
			String path = System.getProperty(CAMERA_PROPERTY);
			try {
				InputStream in = path != null ? new FileInputStream(path)
						: DevicePlayer.class.getResourceAsStream(SAMPLE_IMAGE);
				if (in == null) {
					throw new IOException(SAMPLE_IMAGE + " is not on the classpath");
				}
				return readAll(in);
			} catch (IOException e) {
				throw new MediaException("no snapshot: " + e);
			}
		}
	}

	private static final class Microphone implements RecordControl {

		private OutputStream stream;
		private long started = -1;

		public synchronized void setRecordStream(OutputStream stream) {
			this.stream = stream;
		}

		public synchronized void startRecord() {
			if (started < 0) {
				started = System.currentTimeMillis();
			}
		}

		/** Writes what was recorded since startRecord: silence. */
		public synchronized void commit() throws IOException {
			long frames = started < 0 ? 0 : (System.currentTimeMillis() - started) / AMR_FRAME_MS;
			started = -1;
			stream.write(AMR_HEADER);
			for (long i = 0; i < frames; i++) {
				stream.write(AMR_NO_DATA);
			}
			stream.flush();
		}
	}
}
