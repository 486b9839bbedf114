/*
 * A ContentException subtype that only forwards its message to the parent constructor.
 */
package com.jalreren.s40.api;

public final class NetworkException extends ContentException
{
    public NetworkException(String message)
    {
        super(message);
    }
}
