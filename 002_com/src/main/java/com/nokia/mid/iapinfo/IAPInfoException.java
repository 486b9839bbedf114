/*
 * Checked exception type with no fields or constructors beyond the default.
 */
package com.nokia.mid.iapinfo;

public class IAPInfoException extends Exception {
}
