/*
 * Stand-in for JSR-75 javax.microedition.pim.UnsupportedFieldException (the phone's contacts API,
 * absent from MicroEmulator 2.0.4): a field the contacts list does not keep.
 */
package javax.microedition.pim;

public class UnsupportedFieldException extends RuntimeException {

	private final int field;

	public UnsupportedFieldException(String detailMessage, int field) {
		super(detailMessage);
		this.field = field;
	}

	public int getField() {
		return field;
	}
}
