/*
 * Drives the running MIDlet through its menus and both games with Phone's press, then checks the
 * outcome by sampling pixels of the canvas's paint and by reading records of the store. Each test
 * starts at the splash that Phone's @Before leaves, and it calls toMenu first. Every press lands
 * on one frame, and the menu selection wraps, so the order and count of presses decide which
 * screen each assertion sees. The small helpers turn colours at fixed spots into facts about the
 * screen. Record 3 holds the settings, 4 to 9 the high-score slots and 2 the last name typed.
 */
package com.talbevan.fshoot;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A test for each job of the menus and the games, played with the phone's keys. */
public class JobsTest extends Phone {

	/**
	 * Written without alpha because pixel() and screen() mask every pixel to 0xRRGGBB.
	 */
	static final int ITEM = 0x263238, PANEL = 0xa00000, SOFT_KEY = 0xb0bec5, GREEN = 0x00dd22, MARK = 0x212121;

	/** The main menu: its five items reach the middle row, which the two-item screens leave empty. */
	static boolean onMenu() {
		return pixel(canvas.getWidth() - 20, canvas.getHeight() / 2) == ITEM;
	}

	/** About and Help fill the height between the margins with the panel. */
	static boolean onTextPanel() {
		return pixel(canvas.getWidth() / 2, 30) == PANEL;
	}

	/**
	 * Each corner is compared with its own flag, so (true, false) also requires the right corner
	 * not to be a soft key.
	 */
	static boolean softKeys(boolean left, boolean right) {
		int bottom = canvas.getHeight() - 2;
		return (pixel(2, bottom) == SOFT_KEY) == left && (pixel(canvas.getWidth() - 3, bottom) == SOFT_KEY) == right;
	}

	@Test
	public void mainMenuWrapsAndOpensTheChosenScreen() throws Exception {
		toMenu();
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		assertTrue("Up from Play wraps to Help", onTextPanel());
		press(LEFT_SOFT);
		assertTrue(onMenu());
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		// Menu, panel and green each mark another screen, so the mode screen is recognised by
		// showing none of them.
		assertFalse("Down from Help wraps to Play: the game mode screen", onMenu() || shows(PANEL) || shows(GREEN));
	}

	@Test
	public void settingsToggleIsStoredInRecord3AndLoadedFromIt() throws Exception {
		toMenu();
		press(key(Canvas.DOWN));
		press(key(Canvas.FIRE));
		// The in-memory store is empty at start, so both toggles open as on.
		assertTrue("both on: green", shows(GREEN) && !shows(0xff0000));
		press(key(Canvas.FIRE));
		assertTrue("Sound off: red", shows(0xff0000));
		press(LEFT_SOFT);
		assertTrue(onMenu());
		// Back has written record 3 with one byte per toggle, Sound first, so Sound off gives {0,
		// 1}.
		assertArrayEquals(new byte[] { 0, 1 }, record(3));
		// The record is written behind the screen's back. FIRE then reopens Settings, which is
		// still selected, and must read this record rather than keep the old flags.
		main.saveRecord(new byte[] { 1, 0 }, 3);
		press(key(Canvas.FIRE));
		assertArrayEquals("opening Settings loads record 3", new byte[] { 1, 0 }, Main.soundFlags);
	}

	@Test
	public void aboutAndHelpScrollWithinTheirTextAndBackReturns() throws Exception {
		toMenu();
		int middle = canvas.getHeight() / 2;
		// screen is the item index, 2 then 4. Back keeps the selection, so two more Downs go from
		// About to Help.
		for (int screen = 2; screen <= 4; screen += 2) {
			press(key(Canvas.DOWN));
			press(key(Canvas.DOWN));
			press(key(Canvas.FIRE));
			assertTrue(onTextPanel());
			int[] top = screen();
			assertFalse("no arrow up at the top", shows(GREEN, 0, middle));
			press(key(Canvas.UP));
			assertArrayEquals("Up stops at the top", top, screen());
			// At most 40 presses, so a text that never stops scrolling ends the loop instead of
			// hanging the test.
			for (int i = 0; i < 40 && shows(GREEN, middle, canvas.getHeight()); i++) {
				press(key(Canvas.DOWN));
			}
			// An up arrow appears at the end only when the text scrolled. Help needs scrolling;
			// About does not.
			assertEquals("Help scrolls", screen == 4, shows(GREEN, 0, middle));
			int[] end = screen();
			press(key(Canvas.DOWN));
			assertArrayEquals("Down stops at the end", end, screen());
			press(LEFT_SOFT);
			assertTrue(onMenu());
		}
	}

	/** Separate rows of light text on the panel between fromX and toX. */
	static int textRows(int fromX, int toX) {
		// Counts runs of rows: a row counts only when the row above had no text, so a line of
		// glyphs eight pixels tall counts once. For example, text in rows 10–17 and 20–27 gives 2.
		// Light means a blue byte above 0x80, with pure white left out. The bottom 20 rows are
		// skipped.
		int[] rgb = screen();
		int rows = 0;
		boolean inRow = false;
		for (int y = 0; y < canvas.getHeight() - 20; y++) {
			boolean text = false;
			for (int x = fromX; x < toX; x++) {
				int colour = rgb[y * canvas.getWidth() + x];
				text |= (colour & 0xff) > 0x80 && colour != 0xffffff;
			}
			rows += text && !inRow ? 1 : 0;
			inRow = text;
		}
		return rows;
	}

	/** Names and scores of the three slots, as records 4 to 9. */
	static void storeScores(String... entries) {
		for (int i = 0; i < entries.length; i++) {
			// entries[i] goes to record 4 + i, so name and score alternate: slot 0 in 4 and 5,
			// slot 1 in 6 and 7, slot 2 in 8 and 9.
			main.saveRecord(entries[i].getBytes(), 4 + i);
		}
	}

	@Test
	public void highScoresShowTheStoredNamesAndScores() throws Exception {
		storeScores("ANN", "900", "BOB", "500", "CY", "10");
		toMenu();
		// From Play, Up wraps to Help (item 4), and the second Up reaches item 3, the score table.
		press(key(Canvas.UP));
		press(key(Canvas.UP));
		press(key(Canvas.FIRE));
		// x 20–50 covers the names; the score column is measured the same width in from the right
		// edge.
		assertEquals("the title and three names on the left", 4, textRows(20, 50));
		assertEquals("three scores on the right", 3, textRows(canvas.getWidth() - 50, canvas.getWidth() - 20));
	}

	@Test
	public void gameModeBackAndSkipStartEitherGameWithTheLogo() throws Exception {
		toMenu();
		press(key(Canvas.FIRE));
		// On the mode screen the left soft key goes back. In play() it skips the camera on the
		// screen after the mode.
		press(LEFT_SOFT);
		assertTrue("Back returns to the menu", onMenu());
		play(0);
		// Record 1 is empty, so the full game builds its targets from the logo.
		assertTrue("full game: targets from the logo", within(60, () -> shows(0xffcc00)));
		// Pause, then Exit. With no score, this returns straight to the menu.
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		assertTrue(onMenu());
		play(1);
		assertTrue("simple game: the logo over sfone.png", shows(0xffcc00));
	}

	/** The bullets shown at the top left. */
	static int bullets() {
		int[] rgb = screen();
		int bullets = 0;
		// A pixel counts only when its left neighbour differs, so each bullet counts once whatever
		// its width. x starts at 1 so that x - 1 stays in the row.
		for (int x = 1; x < canvas.getWidth() / 2; x++) {
			bullets += rgb[6 * canvas.getWidth() + x] == 0xffa000 && rgb[6 * canvas.getWidth() + x - 1] != 0xffa000 ? 1 : 0;
		}
		return bullets;
	}

	@Test
	public void fullGameScoresHitsAfterTheFlyerChargesMissesABulletAndReloads() throws Exception {
		toMenu();
		play(0);
		Game game = game();
		// In shoot() 8 moves the sight down, so ten presses of 2 lift it above every lane and the
		// next 5 hits nothing.
		for (int i = 0; i < 10; i++) {
			press('2');
		}
		press('5');
		// A full load is 7, as the reload below shows.
		assertEquals("a shot above all lanes costs a bullet", 6, bullets());
		assertFalse("and leaves no hole", shows(MARK));
		assertTrue("a hole", shoot(() -> shows(MARK)));
		// Right after the hole the score is still 0; the points are added within 20 frames.
		assertEquals("the points fly first", 0, game.getScore());
		assertTrue(within(20, () -> game.getScore() > 0));
		int points = game.getScore();
		assertTrue("13, 19 or 31 by size: " + points, points == 13 || points == 19 || points == 31);
		// The reload takes 19 points but never goes below zero: a score of 13 becomes 0, and 31
		// becomes 12.
		press('0');
		assertEquals("0 reloads", 7, bullets());
		assertEquals("for 19 points", Math.max(0, points - 19), game.getScore());
	}

	@Test
	public void simpleGameMarkFadesAfterAbout230Frames() throws Exception {
		toMenu();
		play(1);
		// 5 fires. The two 6s move the sight off the spot so the mark can be seen.
		press('5');
		press('6');
		press('6');
		assertTrue("5 leaves a mark, seen once the sight moves on", shows(MARK));
		// 200 frames is a 13-second sleep. The mark must outlast it and then vanish within 200
		// more frames.
		frames(200);
		assertTrue("still there after 200 frames", shows(MARK));
		assertTrue("gone soon after", within(200, () -> !shows(MARK)));
	}

	@Test
	public void pauseResumesOrEndsTheGame() throws Exception {
		toMenu();
		play(1);
		press(LEFT_SOFT);
		assertTrue("paused: Exit and Resume", softKeys(true, true));
		press(RIGHT_SOFT);
		assertTrue("resumed", softKeys(false, false));
		press(RIGHT_SOFT);
		assertTrue("the right soft key pauses too", softKeys(true, true));
		press(LEFT_SOFT);
		// Exit from the simple game leads straight to the menu, with no new-record screen.
		assertTrue("the simple game ends in the menu", onMenu());
	}

	/** A full game until it scores, then pause and end it: the new record screen opens. */
	void scoreAndEnd() throws Exception {
		play(0);
		Game game = game();
		assertTrue(shoot(() -> game.getScore() > 0));
		// Pause and Exit with a score above zero open the new-record screen.
		press(LEFT_SOFT);
		press(LEFT_SOFT);
	}

	@Test
	public void newRecordIsTypedByMultiTapSavedInItsSlotAndPrefilled() throws Exception {
		// Any positive score lies between 999 and 5, so it takes slot 1: MID moves to slot 2 and
		// LOW drops out.
		storeScores("TOP", "999", "MID", "5", "LOW", "1");
		toMenu();
		scoreAndEnd();
		int score = game().getScore();
		assertTrue("Cancel, and no Save while the name is empty", softKeys(true, false));
		press(RIGHT_SOFT);
		// Multi-tap: the second 2 turns A into B. 3 starts a new letter, which the left soft key
		// deletes, so Save stores B.
		press('2');
		press('2');
		press('3');
		press(LEFT_SOFT);
		press(RIGHT_SOFT);
		// Record 2 keeps the last name, which prefills the next new record.
		assertEquals("B", new String(record(2)));
		String[] expected = { "TOP", "999", "B", "" + score, "MID", "5" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("record " + (4 + i), expected[i], new String(record(4 + i)));
		}
		press(LEFT_SOFT);
		scoreAndEnd();
		assertTrue("the name is prefilled: Save is offered", softKeys(true, true));
		// With a name present the left soft key deletes a letter; once the name is empty it
		// becomes Cancel.
		press(LEFT_SOFT);
		assertTrue("deleted: no Save", softKeys(true, false));
		press(LEFT_SOFT);
		assertTrue("Cancel returns to the menu", onMenu());
		// Record 6 is slot 1's name; it is unchanged because Cancel wrote nothing.
		assertEquals("nothing saved", "B", new String(record(6)));
	}
}
