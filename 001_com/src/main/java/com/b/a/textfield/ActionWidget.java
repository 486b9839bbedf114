/*
 * A button-style widget that tracks a pressed, released or initial state and notifies registered
 * ActionListeners when a press ends in a release. A pointer press marks it pressed and repaints. A
 * pointer release triggers release only if the widget is currently pressed. release then notifies
 * each listener in registration order with a fresh ActionEvent and repaints.
 */
package com.b.a.textfield;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ActionWidget extends BaseWidget  {
    // 0 = released, 1 = pressed, 2 = initial
    private int state;
    private Vector listeners;
    /**
     * Starts in state 2, so isPressed is false and pointerReleased does nothing until the first
     * press.
     */
    public ActionWidget() {
    this.state = 2;
        this.listeners = new Vector();
    this.getStyle().align = 5;
    this.selectedStyle.setPadding(13, 10, 9, 12);
    this.pressedStyle.setPadding(13, 10, 9, 12);
    this.disabledStyle.setPadding(13, 10, 9, 12);
    }
    public ActionWidget(final String s) {
        // Chains to the no-arg constructor first, so the shared padding is in place before text,
        // height and background are applied.
        this();
        this.setText(s);
        this.setHeight(43);
        this.getStyle().backgroundColor = 35327;
        this.getStyle().setBackground(com.ui.screen.BitmapFactory.createRoundBorder(25, 25));
        this.selectedStyle.backgroundColor = 35327;
    }
    public ActionWidget(final String s, final Image icon) {
        this(s);
        this.image = icon;
    }
    /**
     * Measures the text and the single image, then lets each positive preferred dimension override
     * its axis; for example, preferredWidth 0 and preferredHeight 50 keep the measured width and
     * use height 50.
     */
    protected com.ui.screen.Dimension getPreferredSize() {
        final com.ui.screen.Dimension a = this.measure(this, new Image[] { this.image }, null);
        if (this.preferredWidth > 0) {
            a.setWidth(this.preferredWidth);
        }
        if (this.preferredHeight > 0) {
            a.setHeight(this.preferredHeight);
        }
        return a;
    }
    
    public final void pointerPressed(final int n, final int n2) {
        this.press();
    }
    
    public final void pointerReleased(final int n, final int n2) {
        // A release with no prior press on this widget (state 0 or 2) is ignored, so no action
        // fires.
        if (this.state == 1) {
            this.release(n, n2);
        }
    }
    
    public void press() {
        this.state = 1;
        this.repaint();
    }
    
    /**
     * Calling this directly skips the pressed check in pointerReleased. Since size is re-read on
     * every pass, listeners added during notification are also called.
     */
    public void release(final int n, final int n2) {
        this.state = 0;
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((com.ui.listeners.ActionListener)this.listeners.elementAt(i)).onAction(new com.ui.screen.ActionEvent(this, (byte)0));
        }
        this.repaint();
    }
    
    final boolean isPressed() {
        return this.state == 1;
    }
    
    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public final void addListener(final com.ui.listeners.ActionListener actionListener) {
        this.listeners.addElement(actionListener);
    }
}
