package com.jalreren.s40.cryptography.crypto;

/**
 * the foundation class for the runtime exceptions
 * used in the Cryptography APIs.
 */
public class RuntimeCryptoException
    extends RuntimeException
{
    /**
     * base constructor.
     */
    public RuntimeCryptoException()
    {
    }

    /**
     * create a RuntimeCryptoException with the given message.
     *
     * @param message the message to be carried with the exception.
     */
    public RuntimeCryptoException(
        String  message)
    {
        // The message is handed to RuntimeException unchanged.
        super(message);
    }
}
