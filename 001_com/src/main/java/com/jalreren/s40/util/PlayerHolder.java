/*
 * Plays one bundled sound resource through a single MMAPI player and frees it afterwards. start
 * opens the resource stream, then builds and starts the player using the MIME type and volume
 * control name from SoundPlayer. PlayerEventListener calls stopAndClose when playback finishes.
 * close releases the player and the stream once and clears SoundPlayer's playing flag, so the next
 * sound can start.
 */
package com.jalreren.s40.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class PlayerHolder {
	private String resourcePath = null;
	private InputStream stream = null;
	private Player player = null;
	private PlayerListener listener = null;
	private boolean closed = false;

	PlayerHolder(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	static void start(PlayerHolder holder) {
		// The resource is looked up relative to this class. A missing resource gives null and goes
		// straight to close.
		holder.stream = holder.getClass().getResourceAsStream(holder.resourcePath);
		if (holder.stream != null) {
			try {
				holder.player = Manager.createPlayer(holder.stream, SoundPlayer.getMimeType());
				if (holder.player != null) {
					holder.listener = new PlayerEventListener(holder);
					holder.player.addPlayerListener(holder.listener);
					// getControl needs a realized player, so the player is realized before the
					// volume is looked up, and prefetched before start.
					holder.player.realize();
					holder.player.prefetch();
					VolumeControl volumeControl = (VolumeControl) ((Controllable) holder.player).getControl(SoundPlayer.getVolumeControlName());
					if (volumeControl != null) {
						// This is the middle of VolumeControl's 0 to 100 range.
						volumeControl.setLevel(50);
					}
					holder.player.start();
					return;
				}
				holder.close();
				return;
			} catch (Exception e) {
			}
		}
		// This is reached on a missing resource or on any exception. close clears the playing
		// flag, so a failed sound does not block later ones.
		holder.close();
	}

	static void stopAndClose(PlayerHolder holder) {
		holder.close();
	}

	private void close() {
		synchronized (this) {
			// The flag is set before any release, so later calls from the listener or from start
			// do nothing.
			if (!this.closed) {
				this.closed = true;
				// Locks are taken in the order holder first, then SoundPlayer.class. playSound
				// holds only the class lock and releases it before starting the holder.
				synchronized (SoundPlayer.class) {
					SoundPlayer.resetPlaying(false);
				}
				if (this.player != null) {
					if (listener != null) {
						try {
							this.player.removePlayerListener(listener);
						} catch (Exception e) {
						}
					}
					this.player.close();
				}
				if (this.stream != null) {
					try {
						this.stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
