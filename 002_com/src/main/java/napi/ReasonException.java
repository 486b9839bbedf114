/*
 * Checked exception that carries only a numeric reason, and its message is always null. toString
 * prints, for example, "MbException[reason=10]" for reason 10, the code ConnectRetry uses when no
 * connection opens.
 */
package napi;

public final class ReasonException extends Exception {
    private final int code;
    
    private ReasonException(final int reason, final String message) {
        super((String) null);
        this.code = reason;
    }
    
    public ReasonException(final int reason) {
        this(reason, null);
    }
    
    public final int getReason() {
        return this.code;
    }
    
    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("MbException[reason=").append(this.code).append(']');
        return buffer.toString();
    }
}
