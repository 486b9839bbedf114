/*
 * Marker interface with no methods; ConnectRetry hands its connected client back through it.
 */
package napi;

public interface Token {
}
