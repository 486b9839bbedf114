/*
 * String wrapper with value-based equality; toString returns the wrapped text.
 */
package napi;

public final class StringKey {
    private final String text;
    
    public StringKey(final String text) {
        this.text = text;
    }
    
    public final String toString() {
        return this.text;
    }
    
    /**
     * Needs non-null text: a key built from null works in equals but throws NullPointerException
     * here.
     */
    public final int hashCode() {
        return this.text.hashCode();
    }
    
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final StringKey other = (StringKey)o;
        // Two keys that both hold null are equal.
        if (this.text == null) {
            if (other.text != null) {
                return false;
            }
        }
        else if (!this.text.equals(other.text)) {
            return false;
        }
        return true;
    }
}
