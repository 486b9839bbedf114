/*
 * Callbacks a map uses to ask for a repaint and to report errors.
 */
package com.norvedex.view;

public interface MapListener
{
    void requestRepaint();

    void logError(String key, Throwable exception, boolean internal);
}
