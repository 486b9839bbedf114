/*
 * Empty interface with no methods; implementing it adds no members.
 */
package app;

public interface Marker {
}
