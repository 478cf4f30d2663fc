/*
 * Tests Main's and Game's rules by calling their methods directly on the MIDlet that Phone's
 * @Before started, with no key presses. Private fields are set and read by reflection. newGame
 * builds a separate Game and brings it past the level banner. run, target and shootAt then drive
 * its update with raw game codes: 0 for no key, 34 for fire and 386 for the 0 key, as
 * keyPressedTurnsThePhoneKeysIntoTheGameCodes maps them.
 */
package com.talbevan.fshoot;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import com.talbevan.gamecore.MidpTwoFSoundAdapter;

import org.junit.Test;

/** The rules the jobs rest on, on the started MIDlet's own objects. */
public class RulesTest extends Phone {

	/**
	 * The slots' scores are read from records 5, 7 and 9, after the names in 4, 6 and 8.
	 */
	@Test
	public void findRecordSlotTakesEmptySlotsAndTiesAndRefusesLowScores() {
		assertEquals("an empty table: the best slot", 0, main.findRecordSlot(1));
		main.saveRecord("500".getBytes(), 5);
		// 10 is below slot 0's 500, so it takes the empty slot 1.
		assertEquals("the empty slot below a better score", 1, main.findRecordSlot(10));
		main.saveRecord("300".getBytes(), 7);
		main.saveRecord("100".getBytes(), 9);
		// Slot 1 holds 300, and an equal score takes it.
		assertEquals("a tie takes the slot", 1, main.findRecordSlot(300));
		assertEquals("below all three", -1, main.findRecordSlot(50));
	}

	@Test
	public void wrapTextBreaksAtBackslashesAndThePanelWidthAndKeepsALongWordWhole() throws Exception {
		String[][] texts = (String[][]) field(main, "screenTexts").get(main);
		int width = field(main, "contentWidth").getInt(main);
		String words = "ab cd ef gh ij kl mn op qr st uv wx yz ab cd ef gh ij kl mn op";
		String longWord = "W";
		// Grows one W at a time until the word is wider than contentWidth, so it cannot fit on any
		// line.
		while (Main.mediumFont.stringWidth(longWord) <= width) {
			longWord += "W";
		}
		// "\\" in source is a single backslash in the text.
		texts[2] = new String[] { "A\\" + words + " " + longWord };
		main.wrapText();
		String[] lines = texts[2];
		assertEquals("the backslash breaks", "A", lines[0]);
		assertEquals("the long word stays whole", longWord, lines[lines.length - 1]);
		String[] wrapped = Arrays.copyOfRange(lines, 1, lines.length - 1);
		// Joined with single spaces, the lines give back the words, so breaks fall only at spaces.
		assertEquals(words, String.join(" ", wrapped));
		assertTrue("the words wrap", wrapped.length > 1);
		for (String line : wrapped) {
			assertTrue(line, Main.mediumFont.stringWidth(line) < width);
		}
	}

	@Test
	public void keyPressedTurnsThePhoneKeysIntoTheGameCodes() {
		MidpTwoFSoundAdapter adapter = new MidpTwoFSoundAdapter();
		// Each pair is a key code and its game code. Each is checked with no release in between,
		// so a press must replace the state rather than add to it.
		int[][] keys = { { -6, 9 }, { -7, 12 }, { adapter.getKeyCode(Canvas.FIRE), 34 }, { adapter.getKeyCode(Canvas.UP), 18 },
				{ adapter.getKeyCode(Canvas.DOWN), 66 }, { adapter.getKeyCode(Canvas.LEFT), 33 },
				{ adapter.getKeyCode(Canvas.RIGHT), 36 }, { '1', 0x111 }, { '5', 0x122 }, { '9', 0x144 }, { '0', 386 },
				{ '*', 129 }, { '#', 132 } };
		for (int[] key : keys) {
			adapter.keyPressed(key[0]);
			assertEquals("key " + key[0], key[1], adapter.getKeyState());
		}
	}

	/** A full game of its own at the given level, past "Level N" to its lanes. */
	static Game newGame(int level) {
		Game game = new Game(new MidpTwoFSoundAdapter(), main);
		game.buildTargetImages(null);
		// Starting each level up to the given one. The 16 updates then pass the "Level N" banner.
		for (int i = 0; i <= level; i++) {
			game.startLevel(i);
		}
		run(game, 16);
		return game;
	}

	/** Frames with no key pressed. */
	static void run(Game game, int updates) {
		for (int i = 0; i < updates; i++) {
			game.update(0);
		}
	}

	/** A target of the size (0 largest) that barely moves, halfway along lane 0. */
	static int[] target(int size) {
		// Index 0 is the size, 1 and 2 the position that shootAt sets, 6 the progress along the
		// lane (500 here, later pushed to 2000 to make it leave) and 7 the hit mark, -1 while
		// unhit.
		return new int[] { size, 0, 0, 0, 0, 1000, 500, -1, 0, 0, -1, 0, 0 };
	}

	/** Shoots with the targets placed over the sight in the middle of the screen. */
	static void shootAt(Game game, int[]... targets) {
		for (int[] target : targets) {
			// 20 left of and above the centre, so the sight's middle falls inside both targets.
			target[1] = canvas.getWidth() / 2 - 20;
			target[2] = canvas.getHeight() / 2 - 20;
		}
		game.update(34);
	}

	@Test
	public void gameScoresHolesChargesUnhitTargetsAndFloorsTheReloadCost() throws Exception {
		Game game = newGame(0);
		Field state = field(game, "state");
		int[] large = target(0), small = target(2);
		field(game, "targets").set(game, new int[][] { large, small });
		for (int shot = 0; shot < 3; shot++) {
			shootAt(game, large, small);
		}
		run(game, 12);
		assertEquals("only the first target under the sight is hit", -1, small[7]);
		// 13 for the first hole plus 26 for the second gives 39.
		assertEquals("13, then 26 for the second hole, nothing for a third", 39, game.getScore());
		large[6] = small[6] = 2000;
		game.update(0);
		// The unhit small target costs 26: 39 - 26 = 13.
		assertEquals("the small target leaves unhit: twice the large one's 13", 13, game.getScore());
		game.update(386);
		// The reload costs 19: 13 - 19 is floored at 0.
		assertEquals("the reload cost floors at zero", 0, game.getScore());
		assertEquals("and the first level goes on", 0, state.getInt(game));

		game = newGame(1);
		state = field(game, "state");
		game.update(34);
		game.update(386);
		// A miss and a reload on level 1 give state 2.
		assertEquals("from the second level on the game ends", 2, state.getInt(game));
		assertEquals("with the goal that led into the level", 300, game.getScore());
	}

	@Test
	public void levelGoalsAre300Then700Then1200() throws Exception {
		Game game = newGame(0);
		Field score = field(game, "score"), level = field(game, "level");
		for (int goal : new int[] { 300, 700, 1200 }) {
			int before = level.getInt(game);
			// goal - 1 keeps the level and goal starts the next one. The 16 updates after it pass
			// the banner before the next goal is tried.
			score.setInt(game, goal - 1);
			game.update(0);
			assertEquals(before, level.getInt(game));
			score.setInt(game, goal);
			game.update(0);
			assertEquals(goal + " starts the next level", before + 1, level.getInt(game));
			run(game, 16);
		}
	}

	@Test
	public void lanesNumberTwoPlusTheLevelUpToEight() throws Exception {
		Game game = newGame(0);
		// Pairs of level and lanes: 2 + 0 = 2, 2 + 5 = 7, and 2 + 9 = 11 is capped at 8.
		for (int[] lanes : new int[][] { { 0, 2 }, { 5, 7 }, { 9, 8 } }) {
			game.startLevel(lanes[0]);
			game.initLanes();
			assertEquals("level " + lanes[0], lanes[1], ((int[][]) field(game, "lanePositions").get(game)).length);
		}
	}
}
