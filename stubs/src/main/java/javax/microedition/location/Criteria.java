/*
 * Stand-in for JSR-179 javax.microedition.location.Criteria (the phone's location API, absent from
 * MicroEmulator). The one stand-in provider meets any criteria, so there is nothing to set.
 */
package javax.microedition.location;

public class Criteria {
}
