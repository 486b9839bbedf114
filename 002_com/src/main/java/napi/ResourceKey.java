/*
 * Key combining a required ResourcePath, an optional name and a kind that StateHolder.checkState
 * limits to 0 or 1.
 */
package napi;

public class ResourceKey {
    private ResourcePath path;
    private String name;
    private short kind;
    
    public ResourceKey(final ResourcePath path, final String name, final short kind) {
        if (path == null) {
            throw new NullPointerException("Path not defined");
        }
        StateHolder.checkState(kind);
        this.path = path;
        this.name = name;
        this.kind = kind;
    }
    
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Needs an exact class match, so a subclass instance never equals a ResourceKey, even with
        // the same fields.
        if (other.getClass() != ResourceKey.class) {
            return false;
        }
        final ResourceKey key = (ResourceKey)other;
        return key.kind == this.kind && Cursor.equalObjects(this.name, key.name) && Cursor.equalObjects(this.path, key.path);
    }
    
    public int hashCode() {
        int code = this.path.hashCode();
        // A null name adds no term, so the hash is the path hash times 31 plus kind; for example,
        // path hash 5 and kind 1 give 156.
        if (this.name != null) {
            code = code * 31 + this.name.hashCode();
        }
        code = code * 31 + this.kind;
        return code;
    }
}
