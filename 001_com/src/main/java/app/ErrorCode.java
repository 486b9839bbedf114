/*
 * Fixed table of error codes. Each entry pairs a name and numeric code with an error type, a
 * general condition and, for some entries, a detailed condition. fromCode scans VALUES in order
 * and returns the first entry whose code matches.
 */
package app;

public final class ErrorCode {

	private String name;

	private int code;

	private String errorType;

	private String general;

	private String detailed;

	private static ErrorCode UNKNOWN = new ErrorCode("UNKNOWN",         0, "", "");

	private static ErrorCode FEATURE_NOT_SUPPORTED = 
		new ErrorCode("FEATURE_NOT_SUPPORTED",   3, "cancel", "feature-not-implemented", "unsupported");

	private static ErrorCode ITEM_NOT_FOUND = 
		new ErrorCode("ITEM_NOT_FOUND",          7, "cancel", "item-not-found");

	private static ErrorCode CONFLICT = 
		new ErrorCode("CONFLICT",                2, "cancel", "conflict");

	private static ErrorCode OPERATION_NOT_ALLOWED = 
		new ErrorCode("OPERATION_NOT_ALLOWED",   10, "cancel", "not-allowed");

	private static ErrorCode BAD_REQUEST = 
		new ErrorCode("BAD_REQUEST",             5, "modify", "bad-request");

	private static ErrorCode INTERNAL_SERVER_ERROR = 
		new ErrorCode("INTERNAL_SERVER_ERROR",   6, "wait", "internal-server-error");

	private static ErrorCode NOT_SUBSCRIBED = 
		new ErrorCode("NOT_SUBSCRIBED",          21, "modify", "unexpected-request", "not-subscribed");

	private static ErrorCode FORBIDDEN = 
		new ErrorCode("FORBIDDEN",               4, "cancel", "forbidden");

	private static ErrorCode RESULT_LIST_TOO_LARGE = 
		new ErrorCode("RESULT_LIST_TOO_LARGE",   23, "cancel", "result-too-large");

	private static ErrorCode NOT_AUTHORIZED_APPLICATION =
		new ErrorCode("NOT_AUTHORIZED",          22, "auth", "not-authorized", "application-authentication-required");

	/**
	 * This entry shares code 22 with NOT_AUTHORIZED_APPLICATION, which comes earlier in VALUES. As
	 * a result, fromCode(22) returns NOT_AUTHORIZED_APPLICATION and never this entry.
	 */
	private static ErrorCode NOT_AUTHORIZED_CLIENT =
		new ErrorCode("NOT_AUTHORIZED",          22, "auth", "not-authorized", "client-authentication-required");

	/**
	 * The order matters for lookup, because fromCode returns the first match when two entries
	 * share a code.
	 */
	private final static ErrorCode[] VALUES = {
		UNKNOWN, FEATURE_NOT_SUPPORTED, ITEM_NOT_FOUND, CONFLICT, OPERATION_NOT_ALLOWED,
		BAD_REQUEST, INTERNAL_SERVER_ERROR, NOT_SUBSCRIBED, FORBIDDEN, 
		RESULT_LIST_TOO_LARGE, NOT_AUTHORIZED_APPLICATION, NOT_AUTHORIZED_CLIENT
	};

	/**
	 * Linear search over every entry: fromCode(5) returns BAD_REQUEST, and fromCode(1) matches
	 * nothing and throws IllegalArgumentException.
	 */
	public static ErrorCode fromCode(int code){
		for(int i = 0; i < VALUES.length; i++){
			if (VALUES[i].code == code) {
				return VALUES[i];
			}
		}
		throw new IllegalArgumentException();
	}

	private ErrorCode(String name, int code, String errorType, String general, String detailed) {
		this.name = name;
		this.code = code;
		this.errorType = errorType;
		this.general = general;
		this.detailed = detailed;
	}

	/**
	 * Leaves detailed as null, so toString prints detailed=null for entries built this way, such
	 * as UNKNOWN or CONFLICT.
	 */
	private ErrorCode(String name, int code, String errorType, String general) {
		this.name = name;
		this.code = code;
		this.errorType = errorType;
		this.general = general;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ErrorCode[");
		sb.append("name=").append(name).append(',');
		sb.append("value=").append(code).append(',');
		sb.append("errorType=").append(errorType).append(',');
		sb.append("general=").append(general).append(',');
		sb.append("detailed=").append(detailed);
		sb.append("]");
		return sb.toString();
	}
}
