/*
 * Mutable integer screen position that can be moved in place.
 */
package com.norvedex.view;

public class ScreenPoint
{
    // Coordinates represented by integer
    private int x;
    private int y;

    /**
     * Starts at (-1, -1).
     */
    public ScreenPoint()
    {
        this.x = -1;
        this.y = -1;
    }

    public ScreenPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The new point is independent; later changes to either point do not affect the other.
     */
    public ScreenPoint(ScreenPoint source)
    {
        this.x = source.x;
        this.y = source.y;
    }

    public final int getX()
    {
        return x;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final int getY()
    {
        return y;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    /**
     * Adds the offsets with no bounds check; for example, (10, 5) moved by (-3, 2) becomes (7, 7).
     */
    public final void translate(int dx, int dy)
    {
        x += dx;
        y += dy;
    }
}
