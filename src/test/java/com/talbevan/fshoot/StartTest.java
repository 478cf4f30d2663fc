package com.talbevan.fshoot;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.talbevan.gamecore.MidpTwoFSoundAdapter;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in headless MicroEmulator, as the host does, and plays it with the phone's keys. */
public class StartTest {

	static void frames(int count) throws InterruptedException {
		Thread.sleep(count * 65L);
	}

	static void press(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		frames(3);
		display.keyReleased(keyCode);
		frames(2);
	}

	/** The colour the displayed canvas paints at x, y. */
	static int pixel(MidpTwoFSoundAdapter canvas, int x, int y) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void startsAtTheMainMenuAndExitEndsIt() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.talbevan.fshoot.Main" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet instanceof Main);
		MidpTwoFSoundAdapter canvas = (MidpTwoFSoundAdapter) Display.getDisplay(midlet).getCurrent();
		int centreX = canvas.getWidth() / 2, centreY = canvas.getHeight() / 2;
		frames(3);
		assertEquals("splash ntf.png", 0x0077cc, pixel(canvas, centreX, centreY));
		press(canvas.getKeyCode(Canvas.FIRE));
		assertEquals("applogo.png", 0xffcc00, pixel(canvas, centreX, centreY));
		press(canvas.getKeyCode(Canvas.FIRE));
		// the middle of the five menu items, right of its text
		assertEquals("menu item.png", 0x263238, pixel(canvas, canvas.getWidth() - 20, centreY));
		press(-6);
		assertNotSame("Exit ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
	}
}
