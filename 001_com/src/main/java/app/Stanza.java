package app;

/**
 * Public interface of received stanzas.
 * Defines methods for extracting information about
 * the sender etc.
 */
public interface Stanza {
	
	/**
	 * @return Publisher id of this stanza.
	 */
	Jid getPublisher();
	
	/**
	 * @return ChannelInfo of this stanzas channel.
	 */
	ChannelInfo getChannelInfo();
	
	/**
	 * @return Id of the app from which this stanza originates.
	 */
	String getFromApp();
	
	/**
	 * @return Timestamp for this stanza.
	 */
	long getTimestamp();
	
	/**
	 * @return Title of this stanza.
	 */
	String getTitle();
	
}
