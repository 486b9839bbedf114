package com.jalreren.s40.util;

/**
 * A code, a mode and a label that round-trip through the text form "code;mode;label". For example,
 * toString of code 5, mode 2 and label "x" gives "5;2;x".
 */
public final class CodeEntry {

    /**
     * Code value.
     */
    private int code = 0;

    /**
     * Mode value.
     */
    private int mode = 0;

    /**
     * Label text.
     */
    private String label = null;

    /**
     * Creates new instance of code entry.
     */
    public CodeEntry(final int code, final int mode) {
        // Every entry built this way gets a null label.
        this(code, mode, null);
    }

    /**
     * Creates new instance of code entry.
     */
    public CodeEntry(final int code, final int mode, final String label) {
        super();
        this.code = code;
        this.mode = mode;
        this.label = label;
    }

    /**
     * Creates new instance of code entry.
     */
    public CodeEntry(final String str) {
        // Parses "code;mode;label", where the label is everything after the second semicolon and
        // may itself contain semicolons. For example, "12;3;a;b" gives code 12, mode 3 and label
        // "a;b".
        StringBuffer buff = new StringBuffer();

        // defines current parameter number
        int number = 0;

        int i = 0;
        // With fewer than two semicolons the loop ends early. Any field not reached keeps its
        // default of 0 or null, so "7;" gives code 7, mode 0 and a null label.
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c != ';') {
                buff.append(c);
            } else {
                if (number == 0) {
                    // An empty or non-numeric field throws NumberFormatException. The same happens
                    // for a value outside the int range.
                    code = Integer.parseInt(buff.toString());
                    buff.delete(0, buff.length());
                    number += 1;
                } else {
                    mode = Integer.parseInt(buff.toString());
                    buff.delete(0, buff.length());
                    // The label is interned, so equal labels parsed from text share one String
                    // instance.
                    label = str.substring(i + 1, str.length()).intern();
                    break;
                }
            }
            ++i;
        }
    }

    /**
     * Sets the mode value.
     *
     * @param value mode value.
     */
    public final void setMode(final int value) {
        this.mode = value;
    }

    /**
     * Returns mode value.
     *
     * @return mode value.
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * Returns code value.
     *
     * @return code value.
     */
    public final int getCode() {
        return this.code;
    }

    /**
     * Sets the label text.
     *
     * @param label label text to set.
     */
    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Returns label text.
     *
     * @return label text.
     */
    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns string representation of this entry.
     *
     * @return string representation.
     */
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(this.code).append(';');
        buff.append(this.mode).append(';');
        // A null label is written as the text "null". Parsing that output yields the label "null",
        // not null.
        buff.append(this.label);

        return buff.toString();
    }
}
