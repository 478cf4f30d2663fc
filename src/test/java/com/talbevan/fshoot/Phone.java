package com.talbevan.fshoot;

import static org.junit.Assert.assertTrue;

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

	/** Ends the MIDlet as its Exit does, so that the next test's MIDlet runs alone. */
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

	/** Play, the mode (0 full, 1 simple), Skip: the game starts with the picture of record 1 or the logo. */
	static void play(int mode) throws Exception {
		press(key(Canvas.FIRE));
		if (mode == 1) {
			press(key(Canvas.DOWN));
		}
		press(key(Canvas.FIRE));
		press(LEFT_SOFT);
		assertTrue("the game's background", within(150, () -> shows(mode == 0 ? 0x2e7d32 : 0x37474f)));
	}

	/** The full game that Main plays now. */
	static Game game() throws Exception {
		return (Game) field(main, "game").get(main);
	}

	/** Where the top lane's line crosses the middle of the screen, or 0 while it is hidden. */
	static int laneMiddle() {
		int[] rgb = screen();
		int width = canvas.getWidth(), left = -1, right = -1;
		for (int y = canvas.getHeight() - 1; y >= 0; y--) {
			left = rgb[y * width + width / 2 - 16] == 0xff8822 ? y : left;
			right = rgb[y * width + width / 2 + 16] == 0xff8822 ? y : right;
		}
		return left > 0 && right > 0 && Math.abs(left - right) < 20 ? (left + right) / 2 : 0;
	}

	/** The middle row of the sight. */
	static int sightMiddle() {
		int[] rgb = screen();
		int top = -1, bottom = -1;
		for (int y = 0; y < canvas.getHeight(); y++) {
			if (rgb[y * canvas.getWidth() + canvas.getWidth() / 2] == 0xe91e63) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		}
		return (top + bottom) / 2;
	}

	/**
	 * Moves the sight onto the path of the top lane's targets where they cross the middle, then
	 * shoots with 5, reloading with 0, until the condition holds.
	 */
	static boolean shoot(BooleanSupplier done) throws Exception {
		int[] lane = new int[1];
		assertTrue("a lane", within(100, () -> (lane[0] = laneMiddle()) > 0));
		for (int i = 0; i < 20 && Math.abs(sightMiddle() - lane[0] - 21) > 12; i++) {
			press(sightMiddle() < lane[0] + 21 ? '8' : '2');
		}
		for (int shot = 1; shot < 80 && !done.getAsBoolean(); shot++) {
			press(shot % 8 == 0 ? '0' : '5');
		}
		return done.getAsBoolean();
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

	/** Main's frame count, which its menus step by. */
	static int frame() {
		try {
			return field(main, "frameCount").getInt(main);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to the given milliseconds for the condition. */
	static void until(int milliseconds, BooleanSupplier condition) throws InterruptedException {
		for (int ms = 0; ms < milliseconds && !condition.getAsBoolean(); ms += 2) {
			Thread.sleep(2);
		}
	}

	/**
	 * Pressed just after one of Main's frames and held until the game takes the key or for two
	 * frames, as a held arrow moves a menu selection on every second frame.
	 */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int before = frame();
		until(70, () -> frame() != before);
		int start = frame();
		display.keyPressed(keyCode);
		until(65, () -> canvas.getKeyState() != 0);
		until(130, () -> canvas.getKeyState() == 0 || frame() - start >= 2 || frame() < start);
		display.keyReleased(keyCode);
		until(65, () -> canvas.getKeyState() == 0);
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
		return shows(colour, 0, canvas.getHeight());
	}

	/** Whether the colour is painted in rows fromY to toY - 1. */
	static boolean shows(int colour, int fromY, int toY) {
		int[] rgb = screen();
		for (int i = fromY * canvas.getWidth(); i < toY * canvas.getWidth(); i++) {
			if (rgb[i] == colour) {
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
