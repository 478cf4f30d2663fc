package com.talbevan.fshoot;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.talbevan.gamecore.MidpTwoFSoundAdapter;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The tests' phone: Main started in headless MicroEmulator, as the host starts it, and its keys. */
public abstract class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static Main main;
	static MidpTwoFSoundAdapter canvas;

	/** Starts the MIDlet with an empty record store; the splash shows. */
	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.talbevan.fshoot.Main" });
		main = (Main) MIDletBridge.getCurrentMIDlet();
		canvas = (MidpTwoFSoundAdapter) current();
		frames(3);
	}

	/** Ends the MIDlet as its Exit does, so that the next test's starts alone. */
	@After
	public void stop() throws Exception {
		field(main, "exitRequested").set(main, true);
		within(20, () -> MIDletBridge.getCurrentMIDlet() != main);
	}

	/** A private field, for what nothing else shows. */
	static Field field(Object owner, String name) throws Exception {
		Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** From the splash past the logo to the main menu. */
	static void toMenu() throws Exception {
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
	}

	static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	static void frames(int count) throws InterruptedException {
		Thread.sleep(count * 65L);
	}

	/** Waits up to the given frames for the condition. */
	static boolean within(int count, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < count && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		return condition.getAsBoolean();
	}

	static void press(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		frames(3);
		display.keyReleased(keyCode);
		frames(2);
	}

	static Displayable current() {
		return Display.getDisplay(main).getCurrent();
	}

	/** What the game's canvas paints now, as 0xRRGGBB pixels row by row. */
	static int[] screen() {
		int width = canvas.getWidth(), height = canvas.getHeight();
		Image image = Image.createImage(width, height);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	static int pixel(int x, int y) {
		return screen()[y * canvas.getWidth() + x];
	}

	static boolean shows(int colour) {
		for (int rgb : screen()) {
			if (rgb == colour) {
				return true;
			}
		}
		return false;
	}

	/** Record id of hunt_data.rms, as the game stored it. */
	static byte[] record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("hunt_data.rms", false);
		try {
			return store.getRecord(id);
		} finally {
			store.closeRecordStore();
		}
	}
}
