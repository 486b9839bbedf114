/*
 * A checked exception base that only forwards its message; CorruptStorageException extends it, and
 * the token store throws it.
 */
package com.jalreren.s40.api;

public class StorageException extends Exception
{
    public StorageException(String message)
    {
        super(message);
    }
}
