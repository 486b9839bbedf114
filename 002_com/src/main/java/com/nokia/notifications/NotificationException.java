package com.nokia.notifications;

/**
 * Always carries one NotificationError code, fixed at construction.
 */
public class NotificationException extends Exception {

    /**
     * The cause or reason for this exception.
     * @see #getReason()
     */
    private final int reason;


    /**
     * Constructs a NotificationException for the <code>reason</code> with
     * the detail <code>message</code>.
     *
     * @param reason The cause or reason for this exception.
     * @param message The detail message.
     * @throws IllegalArgumentException Thrown if <code>reason</code> illegal.
     * @see #getMessage()
     */
    public NotificationException(int reason, String message)
    {
        // super must run first, so the message is set even on the path that throws on a bad
        // reason.
        super(message);
        // Accepts 1 through 17 only: 0 (ERROR_NONE), negative values, and codes above
        // ERROR_NOT_REGISTERED throw IllegalArgumentException.
        if (reason <= 0 || reason > NotificationError.ERROR_NOT_REGISTERED)
        {
            throw new IllegalArgumentException(
                        "NotificationException: Illegal reason: "+reason);
        }
        this.reason = reason;
    }

    /**
     * Constructs a NotificationException for the <code>reason</code> with
     * a <code>null</code> detail message.
     *
     * @param reason The cause or reason for this exception.
     * @throws IllegalArgumentException Thrown if reason illegal.
     */
    public NotificationException(int reason)
    {
        // Delegates so the same range check applies; getMessage then returns null.
        this(reason, null);
    }


    /**
     * Returns the error cause or reason for this exception.
     * @return The cause or reason for this exception.
     * @see NotificationError constants defines possible reasons.
     */
    public int getReason()
    {
        return reason;
    }

    /**
     * For example, reason 7 with message "x" gives "NotificationException[reason=7,msg=x]"; a null
     * message prints as "msg=null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("NotificationException[");
        sb.append("reason=").append(reason).append(",");
        sb.append("msg=").append(getMessage());
        sb.append(']');
        return sb.toString();
    }

}
