/*
 * Anything that reports a size as an int.
 */
package com.norvedex.view;

public interface Measurable
{
    int size();
}
