/*
 * Canvas that shows direct video from a VideoControl inside a 2-pixel margin. The constructor
 * binds the control to this canvas and sizes it. Each paint fills the area with black and applies
 * the location and size again from the current canvas size. It then draws a border around that
 * area.
 */
package com.jalreren.s40.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class VideoPreviewCanvas
extends Canvas {
    private VideoControl displayControl = null;

    public VideoPreviewCanvas(VideoControl videoControl) {
        this.displayControl = videoControl;
        int width = this.getWidth();
        int height = this.getHeight();
        // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which takes the Canvas that shows the video as
        // its argument.
        this.displayControl.initDisplayMode(1, (Object)this);
        try {
            this.displayControl.setDisplayLocation(2, 2);
            this.displayControl.setDisplaySize(width - 4, height - 4);
        }
        catch (MediaException e) {}
        this.displayControl.setVisible(true);
    }

    public final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        g.setColor(0);
        g.fillRect(2, 2, width - 4, height - 4);
        // Setting location and size on every paint keeps the video in step with the canvas if the
        // canvas size has changed.
        this.displayControl.setDisplayLocation(2, 2);
        try {
            this.displayControl.setDisplaySize(width - 4, height - 4);
        }
        catch (MediaException e) {
            e.printStackTrace();
        }
        g.setColor(4095);
        g.drawRect(2, 2, width - 4, height - 4);
    }

    public final void releaseControl() {
        // Only drops this canvas's reference to the control; paint uses the field directly.
        this.displayControl = null;
    }
}
