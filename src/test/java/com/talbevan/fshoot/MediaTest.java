package com.talbevan.fshoot;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import com.talbevan.gamecore.GameState;
import com.talbevan.gamecore.MidpTwoFSoundAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The camera and the sounds, through the JSR-135 stand-ins. */
public class MediaTest extends Phone {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Play, Full game, Camera: the platform reports capture, and the camera shows its canvas. */
	void openCamera(File picture) throws Exception {
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=png");
		System.setProperty("camera.image", picture.getPath());
		toMenu();
		press(key(Canvas.FIRE));
		press(key(Canvas.FIRE));
		// The third FIRE picks Camera on the screen after the mode.
		press(key(Canvas.FIRE));
		assertTrue("camera canvas", within(10, () -> current() instanceof Camera));
	}

	@Test
	public void snapshotIsSavedAndBecomesTheTargets() throws Exception {
		File picture = folder.newFile("picture.png");
		// One colour throughout, so any pixel of the saved PNG or of the targets can be compared
		// with it.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0x3366ff);
			}
		}
		ImageIO.write(image, "png", picture);
		openCamera(picture);
		// The right soft key takes the snapshot.
		press(RIGHT_SOFT);
		assertTrue("back on the game canvas", within(10, () -> current() == canvas));
		BufferedImage saved = ImageIO.read(new ByteArrayInputStream(record(1)));
		// getRGB includes alpha, so the mask leaves only the colour.
		assertEquals("record 1 holds the snapshot as PNG", 0x3366ff, saved.getRGB(10, 10) & 0xffffff);
		assertTrue("targets made from the snapshot", within(150, () -> shows(0x3366ff)));
	}

	@Test
	public void failedSnapshotShowsScreen8WhoseBackReopensTheCamera() throws Exception {
		openCamera(new File(folder.getRoot(), "missing.png"));
		press(RIGHT_SOFT);
		assertTrue("failure panel", within(10, () -> current() == canvas && shows(0xa00000)));
		press(LEFT_SOFT);
		assertTrue("camera again", within(10, () -> current() instanceof Camera));
	}

	@Test
	public void allSoundsLoadAndAShotPlaysOnlyWithSoundOn() throws Exception {
		// The field is static, so get takes null.
		Player[] players = (Player[]) field(MidpTwoFSoundAdapter.class, "players").get(null);
		for (Player player : players) {
			assertNotNull("a player for each of the five sounds", player);
		}
		toMenu();
		play(0);
		// Index 0 is the Sound toggle. Setting it directly skips the Settings screen.
		Main.soundFlags[0] = 0;
		assertTrue("a hole in a target", shoot(() -> shows(0x212121)));
		assertNotEquals("Sound off: shot.amr stays stopped", Player.STARTED, players[1].getState());
		Main.soundFlags[0] = 1;
		assertTrue("Sound on: a hit starts shot.amr", shoot(() -> players[1].getState() == Player.STARTED));
	}

	@Test
	public void theCanvasTellsItsStateWhenShownOrHiddenSoTheMenuMelodyPlaysOrStops() throws Exception {
		Player melody = ((Player[]) field(MidpTwoFSoundAdapter.class, "players").get(null))[0];
		toMenu();
		// Called directly, as the platform would call them when the canvas is hidden or shown.
		canvas.hideNotify();
		assertNotEquals("hidden: the melody stops", Player.STARTED, melody.getState());
		canvas.showNotify();
		assertEquals("shown: the melody plays", Player.STARTED, melody.getState());
		List<Boolean> told = new ArrayList<>();
		// A fresh adapter with a state that records each call, to check that show passes true and
		// hide passes false.
		MidpTwoFSoundAdapter adapter = new MidpTwoFSoundAdapter();
		adapter.setGameState(new GameState() {
			public int update(int keyState) {
				return -1;
			}

			public void paint(Graphics g) {
			}

			public void onVisibilityChanged(boolean visible) {
				told.add(visible);
			}
		});
		adapter.showNotify();
		adapter.hideNotify();
		assertEquals("visible when shown, not when hidden", Arrays.asList(true, false), told);
	}
}
