/*
 * Base for map layers. Each holds the ObjectVisitor it reports changes to, an optional bounding
 * box, a following Measurable and a hittable flag.
 */
package unnamed;

import com.norvedex.geo.BoundingBox;
import com.norvedex.view.Measurable;

import java.util.Vector;

public abstract class Layer implements Measurable {
	public ObjectVisitor map;
    public BoundingBox painter;
    
	public Measurable nextLayer;
    
    boolean hittable;
    
    public abstract void render(TileRenderer g, Vector hits);
    public abstract void collectHits(Rect spot, Vector hits, int zoom);
	
    protected final boolean tryAddHit(Vector hits) {
		if ((hits != null) && hittable) {
			hits.addElement(this);
			// Returning false after recording the hit tells render to skip drawing.
			return false;
		}
		return true;
	}
	
	private boolean enabled;
	public final boolean isEnabled() {return enabled;}
	
	public Layer(ObjectVisitor map) {
		this.map = map;
		enabled = true;
		painter = null;
	}
	public final int size() {
		return 0;
	}
}
