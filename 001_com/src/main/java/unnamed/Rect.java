/*
 * Integer rectangle in world pixels; its horizontal span may wrap past the world's right edge,
 * which is marked by left being greater than right.
 */
package unnamed;

public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    public Rect(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    public Rect()
    {
    }

    /**
     * Check if rectangle has specified point.
     * For layouts exceeding world map border, point is checked to be in exceeding part.
     */
    private boolean containsPoint(int x, int y)
    {
        boolean contains = true;
        if (left <= right)
        {
            if ((x < left) || (x > right))
            {
                contains = false;
            }
        }
        else
        {
            // In the wrapped case the span covers x >= left or x <= right, so only points strictly
            // between them are outside; for example, with left 1000 and right 20, both 5 and 1010
            // are inside and 500 is not.
            if ((x < left) && (x > right))
            {
                contains = false;
            }
        }

        if ((y < top) || (y > bottom))
        {
            contains = false;
        }

        return contains;
    }

    public final boolean intersects(Rect r)
    {
        boolean intersects = false;

        // Checks corners both ways: any corner of r inside this rectangle, or any corner of this
        // rectangle inside r.
        if (containsPoint(r.left, r.top) ||
            containsPoint(r.right, r.bottom) ||
            containsPoint(r.left, r.bottom) ||
            containsPoint(r.right, r.top))
        {
            intersects = true;
        }
        else if (r.containsPoint(left, top) ||
                 r.containsPoint(right, bottom) ||
                 r.containsPoint(left, bottom) ||
                 r.containsPoint(right, top))
        {
            intersects = true;
        }

        return intersects;
    }
}
