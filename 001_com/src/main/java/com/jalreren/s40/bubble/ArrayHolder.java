/*
 * Holds two public int arrays, starts and lengths; the byte-taking constructor only delegates to
 * the default one.
 */
package com.jalreren.s40.bubble;

final class ArrayHolder {
    public int[] starts;
    public int[] lengths;

    ArrayHolder() {
    }

    ArrayHolder(byte b) {
        this();
    }
}
