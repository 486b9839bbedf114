/*
 * Single callback that receives each Packet passed to handle.
 */
package napi;

public interface StanzaHandler {
    void handle(final Packet packet);
}
