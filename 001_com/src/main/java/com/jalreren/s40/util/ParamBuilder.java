package com.jalreren.s40.util;

/**
 * Accumulates "key=value" pairs, each followed by the separator. KeyValueStore reads this format
 * back, and both classes default to the same separator.
 */
public final class ParamBuilder {

    /**
     * Built text.
     */
    private String text = "";

    /**
     * Separator string.
     */
    private String separator = null;

    /**
     * Creates new instance of parameters builder.
     */
    public ParamBuilder() {
        this(null);
    }

    /**
     * Creates new instance of parameters builder.
     */
    public ParamBuilder(final String pSeparator) {
        super();
        // Null and empty are both treated as absent, so the separator is never empty. This matters
        // because KeyValueStore splits on it.
        if (pSeparator == null || pSeparator.length() == 0) {
            this.separator = "\r;;\n";
        } else {
            this.separator = pSeparator;
        }
    }

    /**
     * Adds new key-value pair.
     */
    public final void add(final String key, final String value) {
        if (this.separator != null && this.separator.length() > 0) {
            if (key != null && key.length() > 0) {
                // Pairs with a null or empty key or value are dropped silently. No escaping is
                // applied, so a key or value containing '=' or the separator will not parse back
                // unchanged.
                if (value != null && value.length() > 0) {
                    this.text = new StringBuffer().append(this.text).append(key).append('=').append(value).append(this.separator).toString();
                }
            }
        }
    }

    /**
     * Returns built text.
     */
    public final String getText() {
        return this.text;
    }
}
