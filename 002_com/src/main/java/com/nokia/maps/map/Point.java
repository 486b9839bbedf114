package com.nokia.maps.map;

/**
 * Represents a point on the screen given by an integer x and y.
 */
public class Point {

    /**
     * X position on the screen
     */
    private int x = -1;

    /**
     * Y position on the screen
     */
    private int y = -1;

    /**
     * Default constructor
     */
    public Point() {}

    /**
     * Constructs a point with the given x and y
     *
     * @param x x position
     * @param y y position
     */
    public Point(int x, int y) {
        // A no-argument Point starts at (-1, -1), which is off screen.
        this.x = x;
        this.y = y;
    }

    /**
     * Constructs a point from the given point
     *
     * @param point the given point
     */
    public Point(Point point) {
        // Copies the values, so later changes to the source point do not affect this one.
        this.x = point.getX();
        this.y = point.getY();
    }

    /**
     * Gets the x value of the point
     *
     * @return The x value of the point
     */
    public int getX() {
        return x;
    }

    /**
     * Sets the x value of the point
     *
     * @param x The x value of the point
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Gets the y value of the point
     *
     * @return The y value of the point
     */
    public int getY() {
        return y;
    }

    /**
     * Sets the y value of the point
     *
     * @param y The y value of the point
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Translates current point by the given values
     *
     * @param dx value to translate the x coordinate by
     * @param dy value to translate the y coordinate by
     */
    public void translate(int dx, int dy) {
        // The point changes in place and nothing is returned. Large values can overflow int
        // silently, for example Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        x += dx;
        y += dy;
    }
}
