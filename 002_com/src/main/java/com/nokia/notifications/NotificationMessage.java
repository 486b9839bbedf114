package com.nokia.notifications;

import java.util.Date;

/**
 * Read-only view of one received message; its payload is reached through getPayload.
 */
public interface NotificationMessage {

    /**
     * Returns the time stamp of this message, when it is received.
     * The time zone in the date object is UTC time zone.
     * This value can be used for example to sort the messages.
     *
     * @return  the message timestamp.
     */
    public Date getTimestamp();

    /**
     * The title of the message as defined by the sender.
     *
     * @return  The title of the message as defined by the sender.
     */
    public String getTitle();

    /**
     * Returns the transfer method and the network account of the sender as used by the Notification system.
     * Prefixed with the transfer method <em>until</em> the first colon. The account information part is 
     * <em>after</em> the first colon. Transfer method is used to identity what technology is used
     * for the transport.
     * @return The transfer method and the network account of the subscriber.
     */
    public String getFrom();

    /**
     * Returns the sender's account id that is associated and linked 
     * with the sending platform. If the platform could not figure out the
     * sender ID or the sending application and the sender platform do not 
     * use the same ID system the method returns an empty string.
     * @return textual representation of an identity or
     * an empty string in case of any error case.
     */
    public String getSenderInformation();

    /**
     * The payload of the message as defined by the sender.
     *
     * @return  The payload of the message as defined by the sender.
     */
    public NotificationPayload getPayload();

}
