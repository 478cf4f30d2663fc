/*
 * Checks the splash, the logo and the menu by single pixels after each FIRE, then that the left
 * soft key on the menu ends the MIDlet.
 */
package com.talbevan.fshoot;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends Phone {

	@Test
	public void startsAtTheMainMenuAndExitEndsIt() throws Exception {
		int centreX = canvas.getWidth() / 2, centreY = canvas.getHeight() / 2;
		assertEquals("splash ntf.png", 0x0077cc, pixel(centreX, centreY));
		press(key(Canvas.FIRE));
		assertEquals("applogo.png", 0xffcc00, pixel(centreX, centreY));
		press(key(Canvas.FIRE));
		// the middle of the five menu items, right of its text
		assertEquals("menu item.png", 0x263238, pixel(canvas.getWidth() - 20, centreY));
		press(LEFT_SOFT);
		// press waits a few frames, long enough for MIDletBridge to drop this Main.
		assertNotSame("Exit ends the MIDlet", main, MIDletBridge.getCurrentMIDlet());
	}
}
