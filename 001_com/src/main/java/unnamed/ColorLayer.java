/*
 * A layer holding one int color; setColor stores the new color, then passes the layer to
 * map.visit.
 */
package unnamed;

public abstract class ColorLayer extends Layer
{
	// opaque black
	private int color = -16777216;
	ColorLayer(ObjectVisitor map)
	{
		super(map);
	}
	public final int getColor()
	{
		return color;
	}
	public void setColor(int color)
	{
		this.color = color;
		map.visit(this);
	}
}
