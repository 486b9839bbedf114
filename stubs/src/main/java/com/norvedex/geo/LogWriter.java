// Stand-in for a listener type of the older map library (not in the tree): the traffic counter, the map
// view and the connection logger each keep a field of it, which stays null; no member of it is called.
package com.norvedex.geo;

public interface LogWriter {
}
