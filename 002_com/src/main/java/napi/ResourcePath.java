/*
 * Validated slash-separated path whose first segment, when present, must parse as a Jid. Equality
 * compares that Jid and the rest of the path rather than the raw text.
 */
package napi;

public final class ResourcePath {
    private String value;
    
    /**
     * The empty string is accepted with no checks. Any other value must start with '/', must not
     * end with '/', must avoid the two excluded characters and must fit in 255 chars.
     */
    public ResourcePath(final String value) {
        this.value = value;
        if (value == null) {
            throw new IllegalArgumentException();
        }
        if (this.value.length() > 0) {
            if (value.charAt(0) != '/') {
                throw new IllegalArgumentException();
            }
            if (value.charAt(value.length() - 1) == '/') {
                throw new IllegalArgumentException();
            }
            if (value.indexOf(37) >= 0 || value.indexOf(63) != -1) {
                throw new IllegalArgumentException();
            }
            if (value.length() > 255) {
                throw new IllegalArgumentException();
            }
            // Called only for validation: a first segment that is not a valid Jid throws from the
            // Jid constructor, as with "/@x/a", whose node is empty.
            this.extractJid();
        }
    }
    
    /**
     * "/" gives null, while "/a@b/x" splits into "", "a@b" and "x" and yields the Jid "a@b".
     */
    private Jid extractJid() {
        if (this.value.length() == 1) {
            return null;
        }
        final String[] comps;
        if ((comps = StringUtil.split(this.value, '/')).length < 2) {
            return null;
        }
        return new Jid(comps[1]);
    }
    
    public final String toString() {
        return this.value;
    }
    
    public final int hashCode() {
        return this.value.hashCode();
    }
    
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }
        final ResourcePath other = (ResourcePath)o;
        if (!Cursor.equalObjects(this.extractJid(), other.extractJid())) {
            return false;
        }
        final int i = this.value.indexOf(47, 1);
        final int j = other.value.indexOf(47, 1);
        if (i != -1 && j != -1) {
            return this.value.substring(i).equals(other.value.substring(j));
        }
        return i == -1 && j == -1;
    }
}
