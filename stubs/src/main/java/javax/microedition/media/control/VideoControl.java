/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.control.VideoControl, absent from
 * MicroEmulator 2.0.4: the camera viewfinder and its snapshot.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

	int USE_DIRECT_VIDEO = 1;

	/**
	 * MMAPI's getSourceWidth, setDisplayFullScreen and other methods are absent here.
	 */
	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
