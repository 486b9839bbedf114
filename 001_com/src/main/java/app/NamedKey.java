/*
 * An immutable string wrapper used as a key: toString returns the string, and equality and
 * hashCode follow it.
 */
package app;

public final class NamedKey {
    private final String value;

    public NamedKey(String value) {
        this.value = value;
    }

    public final String toString() {
        return this.value;
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    /**
     * Two keys are equal when both hold null or equal strings; an object of any other class never
     * matches.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NamedKey other = (NamedKey) obj;
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }
}
