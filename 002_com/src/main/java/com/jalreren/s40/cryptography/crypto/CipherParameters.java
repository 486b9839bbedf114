package com.jalreren.s40.cryptography.crypto;

/**
 * All parameters classes implement this.
 */
public interface CipherParameters {
}
