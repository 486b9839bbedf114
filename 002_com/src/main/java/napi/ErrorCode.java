/*
 * Fixed table of error codes, each pairing a name and a numeric code with a type word, a condition
 * word and an optional detail text. fromCode looks a number up in that table and toString prints
 * all five parts. The constants are built once in the static block and are reachable only through
 * fromCode.
 */
package napi;

public final class ErrorCode {
    private String name;
    private int code;
    private String type;
    private String condition;
    private String text;
    
    /**
     * Scans VALUES in array order and returns the first entry with the given code. For example,
     * fromCode(22) always yields the entry with detail "application-authentication-required",
     * because it sits before the other entry coded 22. A code not in the table, such as 1, throws
     * IllegalArgumentException.
     */
    public static ErrorCode fromCode(final int code) {
        for (int i = 0; i < ErrorCode.VALUES.length; ++i) {
            if (ErrorCode.VALUES[i].code == code) {
                return ErrorCode.VALUES[i];
            }
        }
        throw new IllegalArgumentException();
    }
    
    private ErrorCode(final String name, final int code, final String type, final String condition, final String text) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.condition = condition;
        this.text = text;
    }
    
    /**
     * Leaves text null, so toString shows "detailed=null" for entries built this way.
     */
    private ErrorCode(final String name, final int code, final String type, final String condition) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.condition = condition;
    }
    
    public final String toString() {
        final StringBuffer str = new StringBuffer();
        str.append("ErrorCode[");
        str.append("name=").append(this.name).append(",");
        str.append("value=").append(this.code).append(",");
        str.append("errorType=").append(this.type).append(",");
        str.append("general=").append(this.condition).append(",");
        str.append("detailed=").append(this.text);
        str.append("]");
        return str.toString();
    }
    
    /**
     * Assigned in the static block; VALUES must be built after them, because the array copies
     * their references at that moment and would otherwise hold nulls.
     */
    private static ErrorCode UNKNOWN;
    private static ErrorCode FEATURE_NOT_SUPPORTED;
    private static ErrorCode ITEM_NOT_FOUND;
    private static ErrorCode CONFLICT;
    private static ErrorCode OPERATION_NOT_ALLOWED;
    private static ErrorCode BAD_REQUEST;
    private static ErrorCode INTERNAL_SERVER_ERROR;
    private static ErrorCode NOT_SUBSCRIBED;
    private static ErrorCode FORBIDDEN;
    private static ErrorCode RESULT_LIST_TOO_LARGE;
    private static ErrorCode NOT_AUTHORIZED;
    private static ErrorCode CLIENT_AUTHENTICATION_REQUIRED;
    private static final ErrorCode[] VALUES;
    
    static {
        // Code 0 with an empty type and condition; fromCode(0) returns this entry.
        ErrorCode.UNKNOWN = new ErrorCode("UNKNOWN", 0, "", "");
        ErrorCode.FEATURE_NOT_SUPPORTED = new ErrorCode("FEATURE_NOT_SUPPORTED", 3, "cancel", "feature-not-implemented", "unsupported");
        ErrorCode.ITEM_NOT_FOUND = new ErrorCode("ITEM_NOT_FOUND", 7, "cancel", "item-not-found");
        ErrorCode.CONFLICT = new ErrorCode("CONFLICT", 2, "cancel", "conflict");
        ErrorCode.OPERATION_NOT_ALLOWED = new ErrorCode("OPERATION_NOT_ALLOWED", 10, "cancel", "not-allowed");
        ErrorCode.BAD_REQUEST = new ErrorCode("BAD_REQUEST", 5, "modify", "bad-request");
        ErrorCode.INTERNAL_SERVER_ERROR = new ErrorCode("INTERNAL_SERVER_ERROR", 6, "wait", "internal-server-error");
        ErrorCode.NOT_SUBSCRIBED = new ErrorCode("NOT_SUBSCRIBED", 21, "modify", "unexpected-request", "not-subscribed");
        ErrorCode.FORBIDDEN = new ErrorCode("FORBIDDEN", 4, "cancel", "forbidden");
        ErrorCode.RESULT_LIST_TOO_LARGE = new ErrorCode("RESULT_LIST_TOO_LARGE", 23, "cancel", "result-too-large");
        ErrorCode.NOT_AUTHORIZED = new ErrorCode("NOT_AUTHORIZED", 22, "auth", "not-authorized", "application-authentication-required");
        ErrorCode.CLIENT_AUTHENTICATION_REQUIRED = new ErrorCode("NOT_AUTHORIZED", 22, "auth", "not-authorized", "client-authentication-required");
        VALUES = new ErrorCode[] { ErrorCode.UNKNOWN, ErrorCode.FEATURE_NOT_SUPPORTED, ErrorCode.ITEM_NOT_FOUND, ErrorCode.CONFLICT, ErrorCode.OPERATION_NOT_ALLOWED, ErrorCode.BAD_REQUEST, ErrorCode.INTERNAL_SERVER_ERROR, ErrorCode.NOT_SUBSCRIBED, ErrorCode.FORBIDDEN, ErrorCode.RESULT_LIST_TOO_LARGE, ErrorCode.NOT_AUTHORIZED, ErrorCode.CLIENT_AUTHENTICATION_REQUIRED };
    }
}
