/*
 * Wraps a rectangle as a hash key that matches any key with the same four edges.
 */
package unnamed;

public final class BoundsKey {
	private Rect bounds;

	public BoundsKey(Rect bounds) {
		this.bounds = new Rect(bounds);
	}

	public final int hashCode() {
		// Weights the edges differently: left 1, top 2, right 3, bottom 4 adds 3 + 11 + 46 + 404 =
		// 464 to the constant.
		return 305419896 + this.bounds.right + this.bounds.left * 11 + this.bounds.top * 23 + this.bounds.bottom * 101;
	}

	public final boolean equals(Object other) {
		if(other == null) {
			return false;
		} else {
			BoundsKey that = (BoundsKey)other;
			if(this.bounds.right != that.bounds.right) {
				return false;
			} else if(this.bounds.left != that.bounds.left) {
				return false;
			} else if(this.bounds.bottom != that.bounds.bottom) {
				return false;
			} else if(this.bounds.top != that.bounds.top) {
				return false;
			} else {
				return true;
			}
		}
	}
}
