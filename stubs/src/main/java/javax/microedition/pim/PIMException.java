/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMException (the phone's contacts API, absent from
 * MicroEmulator 2.0.4): a contacts operation failed, with a reason code.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

	public static final int FEATURE_NOT_SUPPORTED = 0;
	public static final int GENERAL_ERROR = 1;

	private final int reason;

	public PIMException(String detailMessage, int reason) {
		super(detailMessage);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
