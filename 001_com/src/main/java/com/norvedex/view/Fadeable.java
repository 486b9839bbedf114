/*
 * A Measurable that also accepts an opacity level through setOpacity.
 */
package com.norvedex.view;

public interface Fadeable extends Measurable
{
    void setOpacity(int level);
}
