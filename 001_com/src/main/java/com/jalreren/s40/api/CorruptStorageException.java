/*
 * A StorageException subtype that only passes its message to the parent constructor.
 */
package com.jalreren.s40.api;

public final class CorruptStorageException extends StorageException
{
    public CorruptStorageException(String message)
    {
        super(message);
    }
}
