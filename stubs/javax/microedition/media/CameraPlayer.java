/*
 * Stand-in for the phone's camera (the JSR-135 "capture://video" player). Its snapshot is the
 * picture file named by the system property camera.image, encoded as PNG; the preview is not
 * drawn.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class CameraPlayer extends SilentPlayer implements VideoControl {

	private boolean visible;

	CameraPlayer() {
		super("video/raw");
	}

	public Control getControl(String controlType) {
		return "VideoControl".equals(controlType) ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) throws MediaException {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A null type or "encoding=png" asks for PNG, the only encoding this camera gives. */
	public byte[] getSnapshot(String imageType) throws MediaException {
		if (imageType != null && !"encoding=png".equals(imageType)) {
			throw new MediaException("Unsupported snapshot encoding " + imageType);
		}
		String path = System.getProperty("camera.image");
		if (path == null) {
			throw new MediaException("No picture: camera.image is not set");
		}
		try {
			BufferedImage picture = ImageIO.read(new File(path));
			if (picture == null) {
				throw new MediaException("Not a picture: " + path);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(picture, "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			throw new MediaException("Cannot read " + path + ": " + e.getMessage());
		}
	}
}
