/*
 * Base layer for input behaviours: keeps the given name and the attached MapView for subclasses,
 * and by default draws nothing and returns no tile filter. The version argument is not stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norvedex.view.Layer;
import com.norvedex.view.MapView;
import com.norvedex.view.TileFilter;

public class InputBehavior
	implements Layer
	{

	private String behaviorName;
	public MapView mapView;

	public InputBehavior(String name, String version)
		{
		behaviorName = name;
		}

	public void attachTo(MapView mv)
		{
		mapView = mv;
		}

	public final void detach()
		{
		mapView = null;
		}

	public final String getName()
		{
		return behaviorName;
		}

	public TileFilter getTileFilter()
		{
		return null;
		}

	public void draw(Graphics g)
		{
		}
	}
