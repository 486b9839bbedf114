/*
 * Read-only view of a packet's address, payload, timestamp, id and type.
 */
package napi;

public interface Packet {
    Jid getJid();
    
    MessageSource getPayload();
    
    long getTimestamp();
    
    String getId();
    
    String getType();
}
