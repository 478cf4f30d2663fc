/*
 * Stand-in for the JSR-135 (Mobile Media API) interface VideoControl, which MicroEmulator 2.0.4
 * lacks. It holds only what the game's Camera uses.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	/** The preview is drawn straight onto the Canvas passed to initDisplayMode. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	/** Returns the picture encoded as imageType asks; null asks for the default encoding. */
	byte[] getSnapshot(String imageType) throws MediaException;
}
