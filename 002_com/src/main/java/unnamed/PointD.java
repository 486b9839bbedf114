package unnamed;

/**
 * A point with double precision coordinates.
 */
public final class PointD {

    public double x, y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /*
    * Returns the point of the segment from lineStart to lineEnd that is closest to this point
    */
    public final PointD closestPointOnSegment(PointD lineStart, PointD lineEnd) {
        double deltaX = lineEnd.x - lineStart.x;
        double deltaY = lineEnd.y - lineStart.y;
        // A zero-length segment, where both ends are equal, returns lineStart and skips the
        // division by zero.
        PointD p = lineStart;
        if ((0.0 != deltaX) || (0.0 != deltaY)) {
            // unitFraction is the projection parameter along the segment: 0 is lineStart and 1 is
            // lineEnd. For example, a start of (0,0), an end of (10,0) and this point at (4,3)
            // give 0.4, so the result is (4,0).
            double unitFraction = ((this.x - lineStart.x) * deltaX + (this.y - lineStart.y) * deltaY) / (deltaX * deltaX + deltaY * deltaY);
            if (unitFraction <= 0.0) {
                p = lineStart;
            } else {
                // The result may be one of the passed endpoint objects itself, not a copy, so
                // changing it changes the caller's point.
                p = (unitFraction >= 1.0) ? lineEnd : new PointD(lineStart.x + unitFraction * deltaX, lineStart.y + unitFraction * deltaY);
            }
        }
        return p;
    }

    public final double distanceTo(PointD point) {
        return Math.sqrt((this.x - point.x) * (this.x - point.x) + (this.y - point.y) * (this.y - point.y));
    }
}
