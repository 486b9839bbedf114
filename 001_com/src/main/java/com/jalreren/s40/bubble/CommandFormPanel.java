/*
 * Container used as a command screen's content panel; its preferred height is 10 pixels above the
 * superclass value.
 */
package com.jalreren.s40.bubble;

import com.ui.screen.Dimension;
import com.b.a.textfield.Container;

final class CommandFormPanel extends Container
{
    CommandFormPanel(final CommandScreen owner) {
    }
    
    protected final Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        size.setHeight(size.getHeight() + 10);
        return size;
    }
}
