/*
 * Canvas that shows live video from a supplied VideoControl directly on itself, inset by 2 pixels
 * on each side, and paints a green rectangle around that area.
 */
package com.jalreren.s40.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class SnapshotScreen extends Canvas {

    private VideoControl vControl = null;
    private static final int DISPLAY_MARGIN = 4;

    public SnapshotScreen(VideoControl videoControl) {
        setupDisplay(videoControl);
    }

    private void setupDisplay(VideoControl videoControl) {
        vControl = videoControl;
        final int width = getWidth();
        final int height = getHeight();
        //init display mode
        vControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        try {
            // Location (2, 2) and size width−4 by height−4 centre the video inside the margin; a
            // MediaException leaves the control's default placement.
            vControl.setDisplayLocation(DISPLAY_MARGIN / 2, DISPLAY_MARGIN / 2);
            vControl.setDisplaySize(width - DISPLAY_MARGIN, height - DISPLAY_MARGIN);
        } catch (MediaException er) {
        }
        
        vControl.setVisible(true);
    }
    /**
     * Paints canvas with a green border
     * @param g Graphics
     */
    public void paint(Graphics g) {
       final int width = getWidth();
       final int height = getHeight();
       g.setColor(0x0000FF00);
       // Matches the video rectangle set in setupDisplay.
       g.drawRect(DISPLAY_MARGIN / 2, DISPLAY_MARGIN / 2, width - DISPLAY_MARGIN, height - DISPLAY_MARGIN);
    }
    
    public void release() {
        vControl = null;
    }
}
