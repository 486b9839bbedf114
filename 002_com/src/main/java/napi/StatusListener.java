/*
 * Receives one status notification: an identifier and the parsed application data.
 */
package napi;

public interface StatusListener {
    void onStatus(String logicalId, ApplicationData application);
}
