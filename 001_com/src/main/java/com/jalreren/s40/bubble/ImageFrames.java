/*
 * Holds one image file name per size slot. A single static index picks the slot for all instances,
 * and names resolve under /img/.
 */
package com.jalreren.s40.bubble;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageFrames
{
    public static void setFrameIndex(final int frameIndex)
    {
    	ImageFrames.frameIndex = frameIndex;
    }
    
    public  Image loadImage() {
    	Image image = null;
    	
        try {
        	// Only IOException is caught, giving null; an index outside the array throws.
        	image = Image.createImage("/img/" + this.fileNames[ImageFrames.frameIndex]);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return image;
    }
    
    public String getPath() {
    	return "/img/" + this.fileNames[ImageFrames.frameIndex];
    }
    
    public ImageFrames(final String[] frames) {
        this.fileNames = null;
        this.fileNames = frames;
    }
    
    private String[] fileNames;
    private static int frameIndex;
    
    static {
        frameIndex = 0;
    }
}
