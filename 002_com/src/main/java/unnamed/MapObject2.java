/*
 * Abstract base for drawable map objects: it holds the shared layer, visibility, z-index, owning
 * container and bounding box, and lets drawing double as hit collection. The shape subclasses'
 * draw methods call collectHit first and render only when it returns true.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapObject;

import java.util.Vector;

public abstract class MapObject2 implements MapObject
{
  public MapLayer layer;
  boolean visible;
  private int zIndex;
  /**
   * Package-level switch read by collectHit; while it is set and a collector is passed, draw only
   * records the object.
   */
  boolean hitCollecting;
  public MapContainer parent;
  public GeoBoundingBox boundingBox;
  
  public MapObject2(MapLayer projection)
  {
    this.layer = projection;
    this.visible = true;
    this.boundingBox = null;
  }

  public abstract void draw(RenderContext screen, Vector hitCollector);
  
  // When hit collection is on and a collector is given, adds this object to it and returns false.
  // Otherwise returns true, meaning the caller should draw the object.
  protected final boolean collectHit(Vector hitCollector)
  {
    if (hitCollector != null && hitCollecting)
    {
      hitCollector.addElement(this);
      return false;
    }
    else
      return true;
  }
  
  public abstract void collectTileHits(Rect viewport, Vector hitCollector, int zoom);

  public MapContainer getParent()
  {
    return parent;
  }
  
  public boolean isVisible()
  {
    return this.visible;
  }

  public void setVisible(boolean visibility)
  {
    this.visible = visibility;
  }
  
  public GeoBoundingBox getBoundingBox()
  {
    return boundingBox;
  }
  
  public int getzIndex()
  {
    return zIndex;
  }

  public void setzIndex(int zIndex)
  {
    if (this.parent != null)
    {
      // The container is kept in a local so the same one receives the object again; removing
      // before the z-index changes and re-adding afterwards lets the container place it by its new
      // z-index.
      MapContainer parent = this.parent;
      this.parent.removeMapObject(this);
      this.zIndex = zIndex;
      parent.addMapObject(this);
    }
    else
      this.zIndex = zIndex;
  }
}
