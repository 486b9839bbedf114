/*
 * Computes 20-byte SHA-1 digests. processWord packs bytes into big-endian 32-bit words and
 * compresses each full 16-word block into five chaining values; processLength puts the 64-bit bit
 * count in words 14 and 15; doFinal calls finish, writes the five values and resets the object for
 * reuse.
 */
package com.jalreren.s40.digest;

import unnamed.TileRenderer;

public final class Sha1Digest extends MessageDigestBase {

	private int stateA;
	private int stateB;
	private int stateC;
	private int stateD;
	private int stateE;
	/**
	 * Holds the 16 message words, then the 64 expanded words used by the 80 steps.
	 */
	private int[] schedule = new int[80];
	private int bufferedWords;

	public Sha1Digest() {
		reset();
	}

	public final String getAlgorithmName() {
		return "SHA-1";
	}

	public final int getDigestSize() {
		return 20;
	}

	protected final void processWord(byte[] bytes, int offset) {
		// The first byte needs no mask: the sign bits from widening fall above bit 31 after the
		// shift, so 0xFF becomes 0xFF000000.
		this.schedule[this.bufferedWords] = (bytes[offset] << 24) | ((bytes[(offset + 1)] & 0xFF) << 16) | ((bytes[(offset + 2)] & 0xFF) << 8) | (bytes[(offset + 3)] & 0xFF);

		this.bufferedWords += 1;
		if (this.bufferedWords == 16) {
			processBlock();
		}
	}

	protected final void processLength(long bitLength) {
		// With more than 14 words buffered there is no room for the two length words, so that
		// block is compressed first; processBlock then zeroes words 0 to 15.
		if (this.bufferedWords > 14) {
			processBlock();
		}
		this.schedule[14] = ((int) (bitLength >>> 32));
		this.schedule[15] = ((int) (bitLength >>> 0));
	}

	public final int doFinal(byte[] out, int offset) {
		finish();
		TileRenderer.writeInt(this.stateA, out, offset);
		TileRenderer.writeInt(this.stateB, out, offset + 4);
		TileRenderer.writeInt(this.stateC, out, offset + 8);
		TileRenderer.writeInt(this.stateD, out, offset + 12);
		TileRenderer.writeInt(this.stateE, out, offset + 16);
		reset();
		return 20;
	}

	public final void reset() {
		super.reset();

		this.stateA = 1732584193;
		this.stateB = -271733878 - 1;
		this.stateC = -1732584193 - 1;
		this.stateD = 271733878;
		this.stateE = -1009589775 - 1;

		this.bufferedWords = 0;
		for (int i = 0; i != this.schedule.length; i++) {
			this.schedule[i] = 0;
		}
	}

	private static int choose(int x, int y, int z) {
		// Bitwise select: x ^ 0xFFFFFFFF is ~x, so each bit comes from y where x is 1 and from z
		// where x is 0. Example: x=1100, y=1010, z=0110 gives 1010.
		return x & y | (x ^ 0xFFFFFFFF) & z;
	}

	private static int majority(int x, int y, int z) {
		// Each result bit is set when at least two inputs have it set: 1100, 1010 and 0110 give
		// 1110.
		return x & y | x & z | y & z;
	}

	private static int rotateLeft(int value, int bits) {
		return value << bits | value >>> (32 - bits);
	}

	protected final void processBlock() {
		for (int i = 16; i < 80; i++) {
			// Each expanded word is the XOR of the words 3, 8, 14 and 16 places back, rotated left
			// by one.
			int t = this.schedule[(i - 3)] ^ this.schedule[(i - 8)] ^ this.schedule[(i - 14)] ^ this.schedule[(i - 16)];
			this.schedule[i] = (t << 1 | t >>> 31);
		}

		int a = this.stateA;
		int b = this.stateB;
		int c = this.stateC;
		int d = this.stateD;
		int e = this.stateE;
		int idx = 0;

		// Each pass does five steps that update e, d, c, b and a in turn, so the variables' roles
		// return to their start after five steps. Four passes make 20 steps per stage, and idx
		// reaches 80 after the last stage. The stages differ only in the mixing function and the
		// constant.
		for (int j = 0; j < 4; j++) {
			e += rotateLeft(a, 5) + choose(b, c, d) + this.schedule[(idx++)] + 1518500249;
			b = rotateLeft(b, 30);
			d += rotateLeft(e, 5) + choose(a, b, c) + this.schedule[(idx++)] + 1518500249;
			a = rotateLeft(a, 30);
			c += rotateLeft(d, 5) + choose(e, a, b) + this.schedule[(idx++)] + 1518500249;
			e = rotateLeft(e, 30);
			b += rotateLeft(c, 5) + choose(d, e, a) + this.schedule[(idx++)] + 1518500249;
			d = rotateLeft(d, 30);
			a += rotateLeft(b, 5) + choose(c, d, e) + this.schedule[(idx++)] + 1518500249;
			c = rotateLeft(c, 30);
		}
		for (int j = 0; j < 4; j++) {
			e += rotateLeft(a, 5) + (b ^ c ^ d) + this.schedule[(idx++)] + 1859775393;
			b = rotateLeft(b, 30);
			d += rotateLeft(e, 5) + (a ^ b ^ c) + this.schedule[(idx++)] + 1859775393;
			a = rotateLeft(a, 30);
			c += rotateLeft(d, 5) + (e ^ a ^ b) + this.schedule[(idx++)] + 1859775393;
			e = rotateLeft(e, 30);
			b += rotateLeft(c, 5) + (d ^ e ^ a) + this.schedule[(idx++)] + 1859775393;
			d = rotateLeft(d, 30);
			a += rotateLeft(b, 5) + (c ^ d ^ e) + this.schedule[(idx++)] + 1859775393;
			c = rotateLeft(c, 30);
		}
		for (int j = 0; j < 4; j++) {
			e += rotateLeft(a, 5) + majority(b, c, d) + this.schedule[idx++] - 1894007588;
			b = rotateLeft(b, 30);
			d += rotateLeft(e, 5) + majority(a, b, c) + this.schedule[idx++] - 1894007588;
			a = rotateLeft(a, 30);
			c += rotateLeft(d, 5) + majority(e, a, b) + this.schedule[idx++] - 1894007588;
			e = rotateLeft(e, 30);
			b += rotateLeft(c, 5) + majority(d, e, a) + this.schedule[idx++] - 1894007588;
			d = rotateLeft(d, 30);
			a += rotateLeft(b, 5) + majority(c, d, e) + this.schedule[idx++] - 1894007588;
			c = rotateLeft(c, 30);
		}
		for (int j = 0; j <= 3; j++) {
			e += rotateLeft(a, 5) + (b ^ c ^ d) + this.schedule[(idx++)] - 899497514;
			b = rotateLeft(b, 30);
			d += rotateLeft(e, 5) + (a ^ b ^ c) + this.schedule[(idx++)] - 899497514;
			a = rotateLeft(a, 30);
			c += rotateLeft(d, 5) + (e ^ a ^ b) + this.schedule[(idx++)] - 899497514;
			e = rotateLeft(e, 30);
			b += rotateLeft(c, 5) + (d ^ e ^ a) + this.schedule[(idx++)] - 899497514;
			d = rotateLeft(d, 30);
			a += rotateLeft(b, 5) + (c ^ d ^ e) + this.schedule[(idx++)] - 899497514;
			c = rotateLeft(c, 30);
		}
		this.stateA += a;
		this.stateB += b;
		this.stateC += c;
		this.stateD += d;
		this.stateE += e;

		// Only words 0 to 15 are cleared, because words 16 to 79 are rewritten by the next
		// expansion.
		this.bufferedWords = 0;
		for (int j = 0; j != 16; j++) {
			this.schedule[j] = 0;
		}
	}
}
