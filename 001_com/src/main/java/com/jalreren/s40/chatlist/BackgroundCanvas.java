/*
 * Empty-list cell for the gallery that fills a light blue rectangle over its preferred size.
 */
package com.jalreren.s40.chatlist;

import com.ui.screen.Dimension;
import com.b.a.textfield.Component;

import javax.microedition.lcdui.Graphics;

final class BackgroundCanvas extends Component {

    private final PictureGallery owner;

    /**
     * Create a new instance of canvas for the given owner.
     * 
     * @param pictureGallery the owning gallery
     */
    BackgroundCanvas(PictureGallery pictureGallery) {
        this.owner = pictureGallery;
        getStyle().setMargin(1, 0);
        getStyle().setMargin(3, 0);
    }

    protected final Dimension getPreferredSize() {
        // Uses the gallery's height value, which starts as screen width minus 15, together with a
        // fixed 60.
        Dimension d = new Dimension(PictureGallery.getHeight(this.owner), 60);
        return d;
    }

    public final void paint(Graphics g) {
        int x = getX();
        int y = getY();
        int origClrIdx = g.getColor();
        g.setColor(0xADD8E6);
        g.fillRect(x, y, prefWidth(), prefHeight());
        // Restoring the colour keeps later painting on the same Graphics unaffected.
        g.setColor(origClrIdx);
    }

}
