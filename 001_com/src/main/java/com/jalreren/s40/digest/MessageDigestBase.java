package com.jalreren.s40.digest;

import com.jalreren.s40.cryptography.crypto.ExtendedDigest;

/**
 * Base of the digests that take their input as 32-bit big-endian words in 64-byte blocks: it
 * gathers the bytes into words, counts them and pads the message at the end (a 0x80 byte, zeros
 * to a word boundary, then the bit length handed to processLength).
 */
public abstract class MessageDigestBase implements ExtendedDigest {

	/**
	 * Input is handled as 32-bit words in blocks of this many bytes; getByteLength() reports it.
	 */
	private static final int BLOCK_LENGTH = 64;

	private final byte[] word = new byte[4];
	private int wordLength;
	private long byteCount;

	protected MessageDigestBase() {
		wordLength = 0;
		byteCount = 0;
	}

	public void update(byte in) {
		// Bytes are buffered until four are in, then handed over as one word.
		word[wordLength++] = in;
		if (wordLength == word.length) {
			processWord(word, 0);
			wordLength = 0;
		}
		// Every byte is counted, including the padding bytes that finish() feeds in.
		byteCount++;
	}

	public void update(byte[] in, int inOff, int len) {
		for (int i = 0; i < len; i++) {
			update(in[inOff + i]);
		}
	}

	/** Pads the message and processes the last block. */
	public void finish() {
		// Taken before the padding is fed in, since update() counts those bytes too: 3 bytes of
		// input give 24.
		long bitLength = byteCount << 3;
		update((byte) 0x80);
		// Pads with zeros only up to the next word boundary: 5 bytes plus 0x80 make 6, and two
		// zeros complete the word.
		while (wordLength != 0) {
			update((byte) 0);
		}
		processLength(bitLength);
		processBlock();
	}

	public void reset() {
		byteCount = 0;
		wordLength = 0;
		for (int i = 0; i < word.length; i++) {
			word[i] = 0;
		}
	}

	public int getByteLength() {
		return BLOCK_LENGTH;
	}

	protected abstract void processWord(byte[] in, int inOff);

	protected abstract void processLength(long bitLength);

	protected abstract void processBlock();
}
