package com.jalreren.s40.cryptography.crypto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementations turn bytes into base 64 text and back, and each method returns the number of
 * bytes it wrote to out.
 */
public interface Encoder
{
    /**
     * Encode the input data producing a base 64 output stream.
     *
     * @return the number of bytes produced.
     */
    int encode(
        byte[]      data,
        int         off,
        int         length,
        OutputStream      out)
        throws IOException;

    /**
     * Decode the base 64 data in input buffer, writing it to the
     * out buffer. 
     *
     * @return the number of bytes produced.
     */
    int decode(
        byte[]      data,
        int         off,
        int         length,
        OutputStream      out)
        throws IOException;

    /**
     * decode the base 64 data in input string, writing it to the
     * out buffer. 
     *
     * @return the number of bytes produced.
     */
    int decode(
        String      data,
        OutputStream      out)
        throws IOException;
}
