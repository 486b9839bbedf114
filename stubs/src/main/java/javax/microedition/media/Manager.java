/*
 * Shadow of MicroEmulator 2.0.4's javax.microedition.media.Manager (MMAPI, JSR-135), which has no
 * camera or microphone. The build puts this class before MicroEmulator's jar on the classpath (the
 * app runs with --usesystemclassloader). It adds the phone's "capture://image" and "capture://audio"
 * players and silent players for "audio/amr" and "audio/mpeg" streams, which MicroEmulator can't decode
 * (see DevicePlayer); everything else does what MicroEmulator's Manager did: WAV and AU streams go to
 * its SampledAudioPlayer, MIDI to its MidiAudioPlayer, tones to its PCTone, other locators and types
 * give null.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	private static final PCTone pcTone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		Player player = null;
		if ("capture://image".equals(locator)) {
			player = DevicePlayer.camera();
		} else if ("capture://audio".equals(locator)) {
			player = DevicePlayer.microphone();
		}
		if (player != null) {
			MIDletBridge.addMediaPlayer(player);
		}
		// An unknown locator gives null in this stub; MMAPI throws MediaException.
		return player;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/amr") || type.equals("audio/mpeg")) {
			Player player = type.equals("audio/amr") ? DevicePlayer.amr(stream) : DevicePlayer.mp3(stream);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// An unknown type gives null in this stub; MMAPI throws MediaException.
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
