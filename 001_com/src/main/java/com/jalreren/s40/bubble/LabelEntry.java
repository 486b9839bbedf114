/*
 * Mutable pair of a text string and an integer count.
 */
package com.jalreren.s40.bubble;

final class LabelEntry {
    public String text;
    public int count;

    public LabelEntry(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
