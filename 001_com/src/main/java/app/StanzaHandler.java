package app;

/**
 * Handler for received stanzas.
 */
public interface StanzaHandler {
	
	/**
	 * Called with a received stanza.
	 */
	void handle(Stanza stanza);

}
