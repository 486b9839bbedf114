/*
 * Shadow of MicroEmulator 2.0.4's javax.microedition.media.PlayerListener (MMAPI, JSR-135), which
 * lacks STOPPED_AT_TIME. The build puts this class before MicroEmulator's jar on the classpath; it
 * keeps the events MicroEmulator's players and the app use, with MicroEmulator's values.
 */
package javax.microedition.media;

public interface PlayerListener {

	/**
	 * MMAPI's other events, such as VOLUME_CHANGED and RECORD_STOPPED, are absent here.
	 */
	String STARTED = "started";
	String STOPPED = "stopped";
	String STOPPED_AT_TIME = "stoppedAtTime";
	String END_OF_MEDIA = "endOfMedia";
	String ERROR = "error";
	String CLOSED = "closed";

	void playerUpdate(Player player, String event, Object eventData);
}
