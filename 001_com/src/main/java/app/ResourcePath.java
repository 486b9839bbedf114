package app;

final public class ResourcePath {
	
	private String path;
	
	/**
	 * Constructs a new <code>ResourcePath</code> instance.
	 * 
	 * @param path the resource path. The path must be an absolute path, with "/" as the first character, 
	 * and it must not end with "/" character. The path must not contain '%' or '?' characters
	 * and must not be longer than 255 characters.
	 * 
	 * @throws IllegalArgumentException if the path is null, if the resource path contains invalid characters or 
	 * if the resource path does not have "/" (forward slash) as first character or
	 * if the path ends with /
	 */
	public ResourcePath(String path) {
		this.path = path;
		if (this.path == null) throw new IllegalArgumentException();
		// An empty path is accepted and skips all checks.
		if (this.path.length() > 0) {
			if (path.charAt(0) != '/') throw new IllegalArgumentException();
			if (path.charAt(path.length() - 1) == '/') throw new IllegalArgumentException();
			if (path.indexOf('%') >= 0 || path.indexOf('?') != -1) {
				throw new IllegalArgumentException();
			}
			if (path.length() > 255) throw new IllegalArgumentException();
			// Called only so an invalid owner segment throws here; the result is not kept.
			extractOwner();
		}
	}
	
	private Jid extractOwner() {
		// For "/" there is no owner. For "/alice/x" the owner is Jid("alice").
		if (path.length() == 1) return null;
		String[] _path = CommonUtil.split(path);
		if (_path.length < 2) return null;
		return new Jid(_path[1]); 
	}
	
	public final String toString() { return path; }
	/**
	 * The hash uses the raw path, but equals compares owners through Jid, which ignores case.
	 * Paths whose owners differ only in case can be equal yet hash differently.
	 */
	public final int hashCode() { return path.hashCode(); }
	
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		if (obj.getClass() != getClass()) return false;
		ResourcePath castOther = (ResourcePath) obj;
		if (!ListCursor.equalsObj(extractOwner(), castOther.extractOwner())) return false;
		// Compares everything from the second '/' on: "/a/x" and "/A/x" match when the owners are
		// equal.
		int pathIdx1 = path.indexOf('/', 1);
		int pathIdx2 = castOther.path.indexOf('/', 1);
		if (pathIdx1 != -1 && pathIdx2 != -1) {
			return path.substring(pathIdx1).equals(castOther.path.substring(pathIdx2));
		} else if (pathIdx1 == -1 && pathIdx2 == -1) {
			return true;
		} else {
			return false;
		}
	}

}
