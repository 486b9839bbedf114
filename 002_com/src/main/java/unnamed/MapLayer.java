/*
 * Callback through which map objects report changes; containers pass null for whole-container
 * changes.
 */
package unnamed;

import com.nokia.maps.map.MapObject;

public interface MapLayer {
	void onObjectChanged(MapObject object);
}
