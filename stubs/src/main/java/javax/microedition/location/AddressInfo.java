/*
 * Stand-in for JSR-179 javax.microedition.location.AddressInfo (the phone's location API, absent from
 * MicroEmulator). The app names the type only; no address is ever known here.
 */
package javax.microedition.location;

public class AddressInfo {
}
