/*
 * Integer rectangle whose horizontal span may wrap: when left is greater than right, it covers
 * left up to the wrap edge and continues from 0 to right. Edges are inclusive, and the vertical
 * span never wraps.
 */
package unnamed;

import com.nokia.maps.map.Point;

public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect() {
    }

    /**
     * First coordinate will be top-left, second one will be bottom-right.
     * Wrapping of the rectangles whenever necessary
     */
    public Rect(Point p, Point p1, int wrapWidth) {
        int wid = p1.getX() - p.getX();
        left = p.getX();
        top = p.getY();
        // When the second point lies left of the first, left takes the second point's x and the
        // width becomes positive.
        if (wid < 0) {
            wid = -wid;
            left = p1.getX();
        }

        int hei = p1.getY() - p.getY();
        // regions overlapping poles are not supported
        if (hei < 0) {
            throw new RuntimeException("Sorry. Regions cannot overlap poles.");
        }

        wrapExtent(wid, hei, wrapWidth);
    }


    /**
     * Right wraps past wrapSize while bottom is clamped to it: left 200, width 100 and wrapSize
     * 256 give right 44.
     */
    public final void wrapExtent(int width, int height, int wrapSize) {
        if (left + width > wrapSize)
            right = width - (wrapSize - left);
        else
            right = left + width;
        if (top + height > wrapSize)
            bottom = wrapSize;
        else
            bottom = top + height;
    }

    public Rect(Rect r) {
        this.left = r.left;
        this.top = r.top;
        this.right = r.right;
        this.bottom = r.bottom;
    }

    public final boolean contains(int x, int y) {
        boolean isInside = true;
        // In the wrapped case, x is outside only when it lies strictly between right and left.
        if (this.left <= this.right) {
            if (x < this.left || x > this.right)
                isInside = false;
        } else if (x < this.left && x > this.right) {
            isInside = false;
        }
        if (y < this.top || y > this.bottom)
            isInside = false;
        return isInside;
    }

    public final boolean intersects(Rect rect) {
        boolean inters = false;
        // True when any corner of either rectangle lies inside the other, checked in both
        // directions.
        if (contains(rect.left, rect.top)
                || contains(rect.right, rect.bottom)
                || contains(rect.left, rect.bottom)
                || contains(rect.right, rect.top)
                )
            inters = true;
        else if (rect.contains(this.left, this.top)
                || rect.contains(this.right, this.bottom)
                || rect.contains(this.left, this.bottom)
                || rect.contains(this.right, this.top))
            inters = true;
        return inters;
    }


    public final boolean contains(Point point) {
        return contains(point.getX(), point.getY());
    }
}
