/*
 * A Measurable marker whose screen position the caller sets.
 */
package com.norvedex.view;

public interface PositionedMarker extends Measurable
{
    void setPosition(ScreenPoint position);
}
