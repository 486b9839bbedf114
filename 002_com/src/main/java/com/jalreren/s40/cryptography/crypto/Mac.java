package com.jalreren.s40.cryptography.crypto;

/**
 * The lifecycle is init, then any number of update calls, then doFinal. The update and doFinal
 * methods may throw IllegalStateException when init has not been called.
 */
public interface Mac
{
    /**
     * Initialise the Mac.
     *
     * @param params the key or other data required by the Mac.
     */
    void init(CipherParameters params) 
        throws IllegalArgumentException;

    /**
     * Return the name of the algorithm provided by this Mac.
     *
     * @return the algorithm name.
     */
    String getAlgorithmName();

    /**
     * Get the size of the mac this Mac will generate.
     *
     * @return the output size of the mac.
     */
    int getMacSize();

    /**
     * add a single byte to the mac for processing.
     *
     * @param in the byte to be processed.
     * @exception IllegalStateException if the Mac is not initialised.
     */
    void update(byte in) 
        throws IllegalStateException;

    /**
     * @param in the array containing the input.
     * @param inOff the index in the array the data begins at.
     * @param len the length of the input starting at inOff.
     * @exception IllegalStateException if the Mac is not initialised.
     * @exception DataLengthException if there isn't enough data in in.
     */
    void update(byte[] in, int inOff, int len)
        throws DataLengthException, IllegalStateException;

    /**
     * Compute the final stage of the mac processing.
     *
     * @param out the array the mac is to be output into.
     * @param outOff the offset into the out buffer the output is to start at.
     * @exception DataLengthException if there isn't enough space in out.
     * @exception IllegalStateException if the Mac is not initialised.
     */
    int doFinal(byte[] out, int outOff)
        throws DataLengthException, IllegalStateException;

    /**
     * Reset the mac generator.
     */
    void reset();
}
