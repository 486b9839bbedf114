package com.jalreren.s40.cryptography.crypto;

/**
 * A digest that also reports the block size its compression function works on.
 */
public interface ExtendedDigest
    extends Digest
{
    /**
     * Return the size in bytes of the internal buffer the digest applies it's
     * compression function to.
     * 
     * @return byte length of the digests internal buffer.
     */
    int getByteLength();
}
