/*
 * Runs the midlet's front end: a loop thread reads the canvas key state about every 65 ms, passes
 * it to whichever GameState is current, and repaints. While this class is current, update moves an
 * integer screenState through the splash, menus, text pages, camera prompt, name entry and the
 * in-game pause screen, and paint draws the screen that value selects; screenTexts and
 * softKeyLabels are indexed by the same value. Starting a round hands control to a Camera, Game or
 * SimpleGame object, and setScreen makes this class current again. Sound settings, the last
 * snapshot, the last entered name and a three-entry high-score table live at fixed record IDs of
 * one record store.
 */
package com.talbevan.fshoot;

import com.talbevan.gamecore.GameMidlet;
import com.talbevan.gamecore.GameState;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Main extends GameMidlet implements GameState
{
	/**
	 * Key state read once per frame in run and passed to the current state's update.
	 */
	private int					keyInput;
	/**
	 * Holds the frame's start time in milliseconds, then is reused for the time the frame took,
	 * which run subtracts from its 65 ms budget.
	 */
	private long				frameStart;
	private Game				game;
	private Camera				camera;
	private SimpleGame			simpleGame;
	private Graphics			bufferGraphics;
	private int					screenWidth;
	private int					screenHeight;
	/**
	 * update increments this once per call and setScreen resets it to 0; it times the splash, key
	 * repeat, multi-tap, cursor blink and idle animation.
	 */
	private int					frameCount;
	/**
	 * Frame of the last menu input; 76 frames (19*4) after it with no new input the selection
	 * animation starts.
	 */
	private int					lastInputFrame;
	/**
	 * Highlighted item on the main menu, settings and game mode screens; it wraps at both ends.
	 */
	private int					selectedIndex;
	/**
	 * Current screen: -2 splash, -1 the step that builds the game, 0 main menu, 1 settings, 2
	 * welcome, 3 leaderboard, 4 help, 5 camera prompt, 6 new record, 7 game mode, 8 thank you, 9
	 * camera, 10 pause game. Values 0 to 8 index screenTexts and 0 to 10 index softKeyLabels.
	 */
	private int					screenState;
	/**
	 * Space above and below the menu column, 13 percent of the screen height.
	 */
	private int					margin;
	/**
	 * Vertical space between menu items, chosen so the five main menu items fill the height
	 * between the two margins.
	 */
	private int					itemGap;

	/**	Main menu item width	*/
	private int					itemWidth;
	/**
	 * Taken from item.png in loadImages, which must run before the constructor computes itemGap.
	 */
	private int					itemHeight;
	private int					contentWidth;
	private int					contentHeight;
	/**	Text padding	*/
	private int					padding;
	
	/**
	 * Width of one frame of select.png, which holds four frames side by side; paint shows one
	 * frame at a time through a clip this wide.
	 */
	private int					selectWidth;
	private int					selectHeight;
	/**
	 * Left edge of the text panel, placed so the panel (contentWidth plus padding on each side) is
	 * centred on the screen.
	 */
	private int					panelX;
	private int					panelY;
	private int					textX;
	/**
	 * Top of the name input box on the new-record screen, on the fourth text row.
	 */
	private int					inputY;
	/**
	 * Main menu selection kept by loadSettings while the settings screen reuses selectedIndex;
	 * restored when leaving settings.
	 */
	private int					savedIndex;
	/**
	 * Selection animation frame: 0 while the idle timer runs, then cycling 1, 2, 3; paint shifts
	 * select.png left by this many frame widths.
	 */
	private int					animPhase;
	/**	Visible text rows	*/
	private int					visibleRows;
	/**	First visible row	*/
	private int					scrollRow	= 0;
	/**	Y of the first visible text row	*/
	private int					textStartY;
	/**
	 * Frame of the last multi-tap press; the same key again within 15 frames cycles the last
	 * letter instead of adding one.
	 */
	private int					lastKeyFrame;
	private int					lastKey;
	/**
	 * Position of the current letter within its multi-tap group.
	 */
	private int					charIndex;
	/**	Record slot	*/
	private int					recordIndex	= -1;
	/**
	 * Soft key image size, set in loadImages; the left key is drawn at x 0 and the right one at
	 * screenWidth - softKeyWidth.
	 */
	public static int			softKeyWidth;
	public static int			softKeyHeight;

	/**	Menu font	*/
	public static Font			largeFont;

	/**	Text font	*/
	public static Font			mediumFont;

	/**	Soft key font	*/
	public static Font			smallFont;

	/**
	 * Loaded from ntf.png by drawSplash, replaced by applogo.png during the splash, and used as
	 * the game image when no snapshot is saved.
	 */
	public static Image			logoImage;

	public static Image			itemImage;

	public static Image			selectImage;
	public static Image			softKeyImage;
	/**
	 * Set by Back on the main menu; run checks it at the start of the next frame, closes the
	 * camera player and destroys the app.
	 */
	private boolean				exitRequested		= false;
	/**
	 * Set on the game mode screen: false for item 0 (Game), true otherwise (SimpleGame); it also
	 * decides whether leaving a round checks the high-score table.
	 */
	private boolean				simpleMode			= false;

	/**	Leaderboard menu height	*/
	private int					menuHeight;

	/**	Screen text array	*/
	private String				screenTexts[][];
	/**
	 * Left and right soft key labels per screen, null for no key; the new-record row is rewritten
	 * as a name is typed or erased.
	 */
	private String				softKeyLabels[][];

	/**	Multi-tap array	*/
	private final static String	multiTapChars[][]	= {
			{ " 1", "ABC2", "DEF3" },
			{ "GHI4", "JKL5", "MNO6" },
			{ "PQRS7", "TUV8", "WXYZ9" }, { "", ".0", "" } };

	/**	Sound flags	*/
	public static byte			soundFlags[]		= { 1, 1 };

	/**	Constructor	*/
	public Main() {
		
		// Steps depend on this order: text lines before the arrays, loadSettings before setScreen
		// (which reads soundFlags[0]), loadImages before itemGap, fonts and contentWidth before
		// wrapText.
		display.setCurrent((Displayable) gameCanvas);
		loadTextLines();
		// Rows are indexed by screenState; the empty strings of the leaderboard and new-record
		// rows are filled at run time by loadScores and setScreen.
		screenTexts = new String[][] {
				{ textLines[0], textLines[1],
						textLines[2], textLines[3], textLines[4] },				// main menu
				{ textLines[5], textLines[6] },									// settings
				{ textLines[7] },												// welcome
				{ textLines[8], "", "", "", "", "", "" },						// leaderboard
				{ textLines[9] },												// help
				{ textLines[10] },												// camera prompt
				{ textLines[11], "", textLines[12], "" },						// new record
				{ textLines[13], textLines[14] },								// game mode
				{ textLines[32] }												// thank you
		};
		softKeyLabels = new String[][] {
				{ textLines[15], textLines[16] },									// main menu
				{ textLines[17], textLines[18] },									// settings
				{ textLines[17], null },											// welcome
				{ textLines[17], null },											// leaderboard
				{ textLines[17], null },											// help
				{ textLines[19], textLines[20] },									// camera prompt
				{ textLines[21], null },											// new record
				{ textLines[17], textLines[16] },									// game mode
				{ textLines[17], null },											// thank you
				{ textLines[22], textLines[23] },									// camera
				{ textLines[15], textLines[24] }									// pause game
		};
		bufferGraphics = gameCanvas.getBufferGraphics();
		screenWidth = gameCanvas.getCanvasWidth();
		screenHeight = gameCanvas.getCanvasHeight();
		// Sound index 0 is melody.mid, the one that setScreen, settings and onVisibilityChanged
		// start and stop.
		gameCanvas.loadSounds(new String[] { "melody.mid", "shot.amr", "level.mid", "miss.mid", "reload.mid" });
		loadSettings();
		// With logoImage null, drawSplash loads the default image; setScreen(-2) starts the splash
		// and resets frameCount.
		logoImage = null;
		setScreen(-2);
		loadImages();
		largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// A quarter of the text font height, e.g. 3 px for a 12 px font; used as spacing
		// throughout.
		padding = mediumFont.getHeight() / 4;
		margin = 13 * screenHeight / 100;
		// E.g. a 320 px tall screen gives margin 41, and with 40 px items the gap is (320 - 82 -
		// 200) / 4 = 9.
		itemGap = (screenHeight - margin * 2 - screenTexts[0].length * itemHeight) / (screenTexts[0].length - 1);
		contentWidth = 80 * screenWidth / 100 - 2 * padding;
		contentHeight = screenHeight - 2 * margin;
		panelX = (screenWidth - contentWidth) / 2 - padding;
		panelY = margin;
		// Rows that fit with four paddings of slack; e.g. contentHeight 238, font 12, padding 3
		// gives (238 - 12) / 15 = 15 rows, and textStartY then centres them as panelY + 3 + (238 -
		// 225) / 2.
		visibleRows = (contentHeight - 4 * padding) / (mediumFont.getHeight() + padding);
		textStartY = panelY + padding + (contentHeight - visibleRows * (mediumFont.getHeight() + padding)) / 2;
		// Turns each single-string screen into an array of lines, which the scrolling pages count
		// against visibleRows.
		wrapText();
		textX = panelX + padding;
		// screenTexts[6] has four entries and is not wrapped, so the box sits three rows below the
		// first text row.
		inputY = panelY + padding + (screenTexts[6].length - 1) * (mediumFont.getHeight() + padding);
		// 7 entries / 2 = 3, so the leaderboard is four rows tall (title plus three name and score
		// rows) plus two paddings.
		menuHeight = (1 + screenTexts[3].length / 2) * (mediumFont.getHeight() + padding) + 2 * padding;
		// Started last, so the loop only runs once every layout field is set.
		new Thread(this).start();
	}

	/**	Game loop	*/
	public final void run() {
		
		while (true) {
			frameStart = System.currentTimeMillis();
			if (exitRequested) {
				if (camera != null) {
					camera.closePlayer();
				}
				destroyApp(false);
				return;
			}

			// Main.update always returns -1, so only a nonnegative result from the Camera switches
			// back here; the snapshot goes to record 1 and screen -1 builds the game next frame.
			keyInput = gameCanvas.getKeyState();
			// Update Game state
			if (gameState.update(keyInput) >= 0
					&& gameState == camera) {
				screenState = -1;
				gameState = this;
				gameCanvas.setGameState(gameState);
				gameCanvas.setPaintEnabled(true);
				saveRecord(camera.getSnapshot(), 1);
			}
			// While the camera is current, painting is off and no repaint is requested, leaving
			// the screen to the camera.
			if (gameState != camera) {
				gameCanvas.repaint();
				gameCanvas.serviceRepaints();
			}

			// Wait for next frame
			try {
				// E.g. a frame that took 20 ms sleeps 45 ms; one that took 65 ms or more does not
				// sleep.
				frameStart = System.currentTimeMillis() - frameStart;
				if (frameStart < 65L) {
					Thread.sleep(65L - frameStart);
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**	GameState Implementation	*/

	/** Paints the screen	*/
	public final void paint(Graphics graphics) {
		
		// Three rows of text, then the name in an input box, with a 2 px cursor after it that
		// shows on one frame in seven.
		if (screenState == 6) {
			graphics.setColor(0);
			// A black rounded rectangle 1 px larger on each side gives the red panel its outline.
			graphics.fillRoundRect(panelX - 1, panelY - 1, contentWidth + 2 * padding + 2, contentHeight + 2, 8, 8);
			graphics.setColor(0xa00000);
			graphics.fillRoundRect(panelX, panelY, contentWidth + 2 * padding, contentHeight, 8, 8);
			graphics.setFont(mediumFont);
			graphics.setColor(0xdedede);
			for (int i = 0; i < screenTexts[screenState].length - 1; i++) {
				graphics.drawString(screenTexts[screenState][i], textX, panelY + padding + i
							* (mediumFont.getHeight() + padding), Graphics.LEFT | Graphics.TOP);
			}
			graphics.setColor(0);
			graphics.fillRect(textX, inputY, contentWidth, mediumFont.getHeight() + 2 * padding);
			graphics.setColor(0x66dd00);
			graphics.drawRect(textX, inputY, contentWidth, mediumFont.getHeight() + 2 * padding);
			graphics.drawString(screenTexts[screenState][screenTexts[screenState].length - 1], textX + padding,
					inputY + mediumFont.getHeight() + padding, Graphics.LEFT | Graphics.BOTTOM);
			if (frameCount % 7 == 0) {
				graphics.fillRect(textX
									+ 3 * padding
									/ 2
									+ mediumFont.stringWidth(screenTexts[screenState][screenTexts[screenState].length - 1]),
						inputY + padding, 2, mediumFont.getHeight());
			}
		}

		else if (((screenState == 2) || (screenState == 4) || (screenState == 5) || (screenState == 8))) {
			graphics.setColor(0);
			graphics.fillRoundRect(panelX - 1, panelY - 1, contentWidth + 2 * padding + 2, contentHeight + 2, 8, 8);
			graphics.setColor(0xa00000);
			graphics.fillRoundRect(panelX, panelY, contentWidth + 2 * padding, contentHeight, 8, 8);
			graphics.setFont(mediumFont);
			graphics.setColor(0xdedede);
			// Draws only rows scrollRow to scrollRow + visibleRows - 1, starting at textStartY.
			for (int i = scrollRow; i < screenTexts[screenState].length && i < scrollRow + visibleRows; i++) {
				graphics.drawString(screenTexts[screenState][i], textX, textStartY + (i - scrollRow)
							* (mediumFont.getHeight() + padding), Graphics.LEFT | Graphics.TOP);
			}
			if (scrollRow > 0) {
				graphics.setColor(0x00dd22);
				for (int i = 1; i <= padding; i++) {
					graphics.drawLine(screenWidth / 2 - i, panelY + padding + i, screenWidth / 2
							+ i, panelY + padding + i);
				}
			}
			if (scrollRow + visibleRows < screenTexts[screenState].length) {
				graphics.setColor(0x00dd22);
				// The lines widen as they move up, forming a downward triangle near the panel
				// bottom, shown while rows are hidden below.
				for (int i = 1; i <= padding; i++) {
					graphics.drawLine(screenWidth / 2 - i, panelY + contentHeight - padding - i, screenWidth / 2
							+ i, panelY + contentHeight - padding - i);
				}
			}
		}

		else if (screenState == 3) {
			graphics.setColor(0x000000);
			graphics.fillRoundRect(panelX - 1, (screenHeight - menuHeight) / 2 - 1,
					contentWidth + 2 * padding + 2, menuHeight + 2, 8,
					8);
			graphics.setColor(0xa00000);
			graphics.fillRoundRect(panelX, (screenHeight - menuHeight) / 2, contentWidth + 2 * padding, menuHeight, 8, 8);
			graphics.setFont(mediumFont);
			graphics.setColor(0xdedede);
			// Entries 0 to 3 (title and three names) go left-aligned on rows 0 to 3.
			for (int i = 0; i < screenTexts[screenState].length / 2 + 1; i++) {
				graphics.drawString(screenTexts[screenState][i], textX, (screenHeight - menuHeight) / 2
						+ padding + i * (mediumFont.getHeight() + padding), Graphics.LEFT | Graphics.TOP);
			}
			// Entries 4 to 6 (scores) go right-aligned; i - 3 puts each score on rows 1 to 3, the
			// same row as its name.
			for (int i = screenTexts[screenState].length / 2 + 1; i < screenTexts[screenState].length; i++) {
				graphics.drawString(screenTexts[screenState][i], panelX + contentWidth + padding
									- mediumFont.stringWidth(screenTexts[screenState][i]),
						(screenHeight - menuHeight) / 2 + padding
								+ (i - screenTexts[screenState].length / 2)
								* (mediumFont.getHeight() + padding),
						Graphics.LEFT | Graphics.TOP);
			}
		}

		else if ((screenState == 0) || (screenState == 7)) {
			graphics.setFont(largeFont);
			graphics.setColor(0xdedede);
			for (int i = 0; i < screenTexts[screenState].length; i++) {
				// Clipped to the item image so the label can't spill out; the label starts
				// selectWidth in, leaving room for the marker.
				graphics.setClip((screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), itemWidth, itemHeight);
				graphics.drawImage(itemImage, (screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
				graphics.drawString(screenTexts[screenState][i], (screenWidth - itemWidth) / 2 + selectWidth, margin + i
							* (itemHeight + itemGap) + (itemHeight - largeFont.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
				// The clip narrows to one marker frame, so drawing the strip shifted left by n
				// widths shows frame n: 0 for other items, 1 for the selected one at rest,
				// animPhase while animating.
				graphics.setClip((screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), selectWidth, selectHeight);
				if (i == selectedIndex) {
					if (animPhase > 0) {
						graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2 - selectWidth * animPhase, margin + i
									* (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
					}
					else {
						graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2 - selectWidth, margin + i
									* (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
					}
				}
				else {
					graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		else if (screenState == 1) {
			graphics.setFont(largeFont);
			for (int i = 0; i < screenTexts[screenState].length; i++) {
				graphics.setClip((screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), itemWidth, itemHeight);
				graphics.drawImage(itemImage, (screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
				// Label is green when the matching soundFlags entry is on and red when off.
				if (soundFlags[i] != 0) {
					graphics.setColor(0x00dd22);
				}
				else {
					graphics.setColor(0xff0000);
				}
				graphics.drawString(screenTexts[screenState][i], (screenWidth - itemWidth) / 2 + selectWidth, margin + i
									* (itemHeight + itemGap) + (itemHeight - largeFont.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
				graphics.setClip((screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), selectWidth, selectHeight);
				if (i == selectedIndex) {
					if (animPhase > 0) {
						graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2 - selectWidth * animPhase, margin + i
									* (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
					}
					else {
						graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2 - selectWidth, margin + i
									* (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
					}
				}
				else {
					graphics.drawImage(selectImage, (screenWidth - itemWidth) / 2, margin + i * (itemHeight + itemGap), Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		else if (screenState == -1) {
			// Shown for the single frame in which update builds the game object.
			graphics.setColor(0x000000);
			graphics.fillRoundRect(panelX - 1, screenHeight / 2 - mediumFont.getHeight() - 1,
					contentWidth + 2 * padding + 2, 2 * mediumFont.getHeight() + 2, 8,
					8);
			graphics.setColor(0xa00000);
			graphics.fillRoundRect(panelX, screenHeight / 2 - mediumFont.getHeight(), contentWidth + 2 * padding, 2 * mediumFont.getHeight(), 8, 8);
			graphics.setFont(mediumFont);
			graphics.setColor(0xdedede);
			graphics.drawString(textLines[27], (screenWidth - mediumFont.stringWidth(textLines[27])) / 2, (screenHeight - mediumFont.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}

		else if (screenState == 9) // try to receive picture from camera 
		{
			graphics.setColor(0xa00000);
			// Outline of a 4:3 area screenWidth - 6 wide, centred vertically; e.g. width 240 gives
			// height 3 * 234 / 4 = 175.
			graphics.drawRect(2, (screenHeight - 3 * (screenWidth - 6) / 4) / 2 - 1
									, screenWidth - 5, 3 * (screenWidth - 6) / 4 + 1);
		}

		else if (screenState == 10) {
			graphics.setFont(largeFont);
			graphics.setColor(0x220000);
			graphics.drawString(textLines[28], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
		}

		/*	Draw soft keys	*/
		if ((screenState >= 0) && (screenState <= 10)) {
			graphics.setFont(smallFont);
			graphics.setColor(0x220000);
			for (int i = 0; i < 2; i++) {
				if (softKeyLabels[screenState][i] != null) {
					graphics.setClip(i * (screenWidth - softKeyWidth), screenHeight - softKeyHeight, softKeyWidth, softKeyHeight);
					graphics.drawImage(softKeyImage, i * (screenWidth - softKeyWidth), screenHeight - softKeyHeight, Graphics.LEFT | Graphics.TOP);
					// Label centred in the key image, its bottom (softKeyHeight - font height) / 2
					// above the screen bottom.
					graphics.drawString(softKeyLabels[screenState][i], i * (screenWidth - softKeyWidth)
							+ (softKeyWidth - smallFont.stringWidth(softKeyLabels[screenState][i])) / 2, screenHeight
							- (softKeyHeight - smallFont.getHeight()) / 2, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		}
	}

	/** Handles the pressed key and advances the menu animation;
	 * always returns -1.
	 * Key codes: 12 and 34 select, 9 back, 66 down, 18 up,
	 * bit 0x100 marks a digit key.
	 **/
	public final int update(int key) {
		
		// The first trigger (a select key or frame 30) swaps in applogo.png and sets frameCount to
		// 30; the next (a select key or frame 61) opens the main menu. Clearing the key state
		// makes one press count once.
		if (screenState == -2) {
			if ((key == 12) || (key == 34) || (frameCount == 30) || (frameCount == 61)) {
				if (frameCount <= 30) {
					try {
						logoImage = Image.createImage("/img/applogo.png");
					} catch (Exception e) {
						// fall back to the default splash image
					}
					drawSplash();
					frameCount = 30;
				}
				else {
					screenState = 0;
					frameCount = 0;
				}
				gameCanvas.setKeyState(0);
			}
		}
		else if (screenState == 0) {
			// Item 0 leads to game mode; other items open the screen with their own number, and
			// the leaderboard and settings reload their data first.
			if ((key == 12) || (key == 34)) {
				if (selectedIndex == 0) {
					screenState = 7;				// show game mode selection screen
				}
				else {
					screenState = selectedIndex;
				}
				if (screenState == 3) {
					loadScores();
				}
				else if (screenState == 1) {
					loadSettings();
				}
				lastInputFrame = frameCount;
				animPhase = 0;
				gameCanvas.setKeyState(0);
			}
			else if (key == 9) {
				exitRequested = true;
			}
			else if (key == 66) {
				// Up and down don't clear the key state, so a held key moves every second frame;
				// with 5 items, down from 4 gives (4 + 1) % 5 = 0 and up from 0 gives (5 + 0 - 1)
				// % 5 = 4.
				if (frameCount % 2 == 0) {
					selectedIndex = (selectedIndex + 1) % screenTexts[0].length;
					lastInputFrame = frameCount;
					animPhase = 0;
				}
			}
			else if (key == 18) {
				if (frameCount % 2 == 0) {
					selectedIndex = (screenTexts[0].length + selectedIndex - 1)
												% screenTexts[0].length;
					lastInputFrame = frameCount;
					animPhase = 0;
				}
			}
		}
		else if (screenState == 5) {
			// Back skips the camera and goes to -1, which uses the last saved snapshot or the
			// logo.
			if (key == 9) {
				screenState = -1;
				gameCanvas.setKeyState(0);
			}
			if ((key == 12) || (key == 34)) {
				// The camera is offered only when the system properties report video capture and
				// snapshot encodings; otherwise select acts like Back.
				if (("true".equals(System.getProperty("supports.video.capture")))
					&& (System.getProperty("video.snapshot.encodings") != null)) {
					screenState = 9;
				}
				else {
					screenState = -1;
				}
				gameCanvas.setKeyState(0);
			}
		}
		else if ((screenState != 2) && (screenState != 3) && (screenState != 4)) {
			// Handles every screen except -2, 0, 5 and the scrolling pages 2, 3 and 4.
			if (screenState == 9) {
				// The Camera is created once and reused; it becomes the current state with
				// painting off until run sees it finish.
				if (camera == null) {
					camera = new Camera(gameCanvas, this);
				}
				gameState = camera;
				gameCanvas.setGameState(gameState);
				gameCanvas.setPaintEnabled(false);
				camera.startCapture();
			}
			else if (screenState == -1) {
				// Record 1 holds the last camera snapshot; without one the logo image is used. The
				// game object becomes current, and screen 10 is what this class shows when it is
				// current again.
				byte savedBytes[] = loadRecord(1);
				if (simpleMode) {
					simpleGame = new SimpleGame(gameCanvas, this);
					if (savedBytes != null) {
						simpleGame.drawScaled(Image.createImage(savedBytes, 0, savedBytes.length));
					}
					else {
						simpleGame.drawScaled(logoImage);
					}
					gameState = simpleGame;
				}
				else {
					game = new Game(gameCanvas, this);
					if (savedBytes != null) {
						game.buildTargetImages(Image.createImage(savedBytes, 0, savedBytes.length));
					}
					else {
						game.buildTargetImages(logoImage);
					}
					game.startLevel(0);
					gameState = game;
				}
				gameCanvas.setGameState(gameState);
				screenState = 10;
			}
			else if (screenState == 6) {
				// Confirm works only while the right soft key has a label; the name is also stored
				// in record 2 to prefill the next entry.
				if ((key == 12) && (softKeyLabels[screenState][1] != null)) {
					saveRecord(screenTexts[screenState][3].getBytes(), 2);
					// Shifts entries below recordIndex down one slot and drops slot 2; e.g.
					// recordIndex 0 copies records 6, 7 to 8, 9 and then 4, 5 to 6, 7 before the
					// new name and score go to 4 and 5.
					for (int slot = 2; slot > recordIndex; slot--) {
						saveRecord(loadRecord(2 + slot * 2), 4 + slot * 2);
						saveRecord(loadRecord(3 + slot * 2), 5 + slot * 2);
					}
					saveRecord(screenTexts[screenState][3].getBytes(), 4 + recordIndex * 2);
					saveRecord(screenTexts[screenState][1].getBytes(), 5 + recordIndex * 2);
					screenState = 3;
					loadScores();
					gameCanvas.setKeyState(0);
				}
				else if (key == 9) {
					// Back with the empty-name label leaves to the main menu; otherwise it erases
					// one character, and erasing the only one restores the empty-name labels.
					if (softKeyLabels[screenState][0].equals(textLines[21])) {
						screenState = 0;
						lastInputFrame = frameCount;
						animPhase = 0;
					}
					else {
						if (screenTexts[screenState][3].length() == 1) {
							softKeyLabels[screenState][0] = textLines[21];
							softKeyLabels[screenState][1] = null;
						}
						screenTexts[screenState][3] = screenTexts[screenState][3].substring(0, screenTexts[screenState][3].length() - 1);
					}
					gameCanvas.setKeyState(0);
				}
				else {
					// Digit keys count while the name has at most 10 characters; key & 0xF8 / 32
					// gives the row (128 maps to row 3) and (key & 7) / 2 the column, e.g. 0x124
					// gives row 1, column 2, "MNO6".
					if (((key & 0x100) == 0x100) && (key != 0) && (screenTexts[screenState][3].length() <= 10)) {
						int row;
						int group = key & 0xF8;
						int column = (key & 7) / 2;
						if (group == 128) {
							row = 3;
						}
						else {
							row = group / 32;
						}
						// Repeating the key within 15 frames replaces the last letter with the
						// next in its group, e.g. M, N, O, 6, then M again. A new key appends only
						// while the name is shorter than 10, so it stays at most 10 long.
						if (lastKey == key && frameCount - lastKeyFrame <= 15) {
							charIndex = (charIndex + 1) % multiTapChars[row][column].length();
							screenTexts[screenState][3] = screenTexts[screenState][3].substring(0, screenTexts[screenState][3].length() - 1) + multiTapChars[row][column].charAt(charIndex);
							lastKeyFrame = frameCount;
							lastKey = key;
						}
						else {
							if (screenTexts[screenState][3].length() < 10) {
								charIndex = 0;
								screenTexts[screenState][3] += multiTapChars[row][column].charAt(charIndex);
								lastKeyFrame = frameCount;
								lastKey = key;
							}
						}
						// Any digit key shows the confirm labels, enabling the select branch
						// above.
						softKeyLabels[screenState][0] = textLines[25];
						softKeyLabels[screenState][1] = textLines[26];
					}
					gameCanvas.setKeyState(0);
				}
			} // player's name selection
			else if (screenState == 1) {
				if ((key == 12) || (key == 34)) {
					// XOR flips the flag between 0 and 1; flag 0 also starts or stops the melody
					// at once.
					soundFlags[selectedIndex] ^= 1;
					if (selectedIndex == 0) {
						if (soundFlags[selectedIndex] != 0) {
							gameCanvas.playSound(0, -1);
						}
						else {
							gameCanvas.stopSound(0);
						}
					}
					lastInputFrame = frameCount;
					animPhase = 0;
					gameCanvas.setKeyState(0);
				}
				if (key == 9) {
					// Flags are written to record 3 only on leaving settings.
					saveRecord(soundFlags, 3);
					screenState = 0;
					selectedIndex = savedIndex;
					lastInputFrame = frameCount;
					animPhase = 0;
					gameCanvas.setKeyState(0);
				}
				else if (key == 66) {
					if (frameCount % 2 == 0) {
						selectedIndex = (selectedIndex + 1) % screenTexts[screenState].length;
						lastInputFrame = frameCount;
						animPhase = 0;
					}
				}
				else if (key == 18) {
					if (frameCount % 2 == 0) {
						selectedIndex = (screenTexts[screenState].length + selectedIndex - 1)
															% screenTexts[screenState].length;
						lastInputFrame = frameCount;
						animPhase = 0;
					}
				}
			} // settings screen
			else if (screenState == 7) {
				if ((key == 12) || (key == 34)) {
					if (selectedIndex == 0) {
						simpleMode = false;
					}
					else {
						simpleMode = true;
					}
					// The melody stops before the camera prompt, since setScreen and
					// onVisibilityChanged don't play it on game screens.
					gameCanvas.stopSound(0);
					screenState = 5;
					selectedIndex = 0;
					lastInputFrame = frameCount;
					animPhase = 0;
					gameCanvas.setKeyState(0);
				}
				else if (key == 9) {
					screenState = 0;
					selectedIndex = 0;
					lastInputFrame = frameCount;
					animPhase = 0;
					gameCanvas.setKeyState(0);
				}
				else if (key == 66) {
					if (frameCount % 2 == 0) {
						selectedIndex = (selectedIndex + 1) % screenTexts[screenState].length;
						lastInputFrame = frameCount;
						animPhase = 0;
					}
				}
				else if (key == 18) {
					if (frameCount % 2 == 0) {
						selectedIndex = (screenTexts[screenState].length + selectedIndex - 1)
															% screenTexts[screenState].length;
						lastInputFrame = frameCount;
						animPhase = 0;
					}
				}
			} // game mode selection
			else if (screenState == 10) {
				// Back ends the round: simple mode returns to the main menu, full mode goes
				// through setScreen(6) and its high-score check. Select resumes by making the game
				// object current again.
				if (key == 9) {
					if (simpleMode) {
						setScreen(0);
					}
					else {
						setScreen(6);
					}
					gameCanvas.setKeyState(0);
				}
				else if (key == 12) {
					if (simpleMode) {
						gameState = simpleGame;
					}
					else {
						gameState = game;
					}
					gameCanvas.setGameState(gameState);
					gameCanvas.setKeyState(0);
				}
			} // game screen
			else if (screenState == 8) {
				// Back from the thank-you screen moves to the camera screen.
				if (key == 9) {
					screenState = 9;
					gameCanvas.setKeyState(0);
				}
			}	// thank you
		}
		else {
			// Pages 2, 3 and 4: Back resets scrolling and returns to the menu; up and down keep
			// scrollRow between 0 and length - visibleRows, moving every second frame.
			if (key == 9) {
				screenState = 0;
				scrollRow = 0;
				lastInputFrame = frameCount;
				animPhase = 0;
				gameCanvas.setKeyState(0);
			}	// back to the main menu
			else if (key == 66) {
				if (frameCount % 2 == 0) {
					if (scrollRow + visibleRows < screenTexts[screenState].length) {
						scrollRow++;
					}
				}
			}
			else if (key == 18) {
				if (frameCount % 2 == 0) {
					if (scrollRow > 0) {
						scrollRow--;
					}
				}
			}
		}
		// 76 frames after the last menu input animPhase becomes 1, then every third frame 1 +
		// animPhase % 3 steps it 1, 2, 3, 1.
		if (animPhase > 0) {
			if ((frameCount % 3) == 0) {
				animPhase = 1 + (animPhase % 3);
			}
		}
		else {
			if (frameCount - lastInputFrame >= 19 * 4) {
				animPhase = 1;
			}
		}
		frameCount++;
		return -1;
	}

	/**	Draws starting screen (logo)	*/
	public final void drawSplash() {

		// The clip is widened to the whole screen so the white fill covers everything drawn
		// before.
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
		if (logoImage == null) {
			try {
				// ntf.png is loaded only while no logo is loaded, so after the splash the app logo
				// stays.
				logoImage = Image.createImage("/img/ntf.png");
			} catch (Exception e) {
				System.out.println("InitBuffer: " + e);
			}
		}
		bufferGraphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**	Loads graphic images	*/
	protected final void loadImages() {
		try {
			// select.png holds four equal frames, so selectWidth is a quarter of its width; if a
			// load throws, later images and their sizes keep their defaults.
			selectImage = Image.createImage("/img/select.png");
			selectWidth = selectImage.getWidth() / 4;
			selectHeight = selectImage.getHeight();

			itemImage = Image.createImage("/img/item.png");
			itemWidth = itemImage.getWidth();
			itemHeight = itemImage.getHeight();
			softKeyImage = Image.createImage("/img/softkey.png");
			softKeyWidth = softKeyImage.getWidth();
			softKeyHeight = softKeyImage.getHeight();
		} catch (IOException e) {
			System.out.println("Main.initGraphics: " + e);
		}
	}

	/**	Wraps single-entry screen texts at contentWidth ('\\' breaks a line) and splits them into lines	*/
	protected final void wrapText() {
		int lineCount = 0;
		int textWidth = 0;
		int lastBreak = 0;
		int lastSpace = 0;
		char textChars[] = null;
		String lines[] = null;
		for (int group = 0; group < screenTexts.length; group++) {
			// Only single-string screens are wrapped; menus, the leaderboard and name entry keep
			// their rows.
			if (screenTexts[group].length == 1) {
				lineCount = 1;
				textWidth = 0;
				lastBreak = -1;
				lastSpace = -1;
				textChars = screenTexts[group][0].toCharArray();
				for (int i = 0; i < textChars.length; i++) {
					// A backslash is a hard break; setting lastBreak and lastSpace to it means the
					// next overflow needs a later space.
					if (textChars[i] == '\\') {
						textWidth = 0;
						lastBreak = lastSpace = i;
						lineCount++;
					}
					else {
						if (textChars[i] == ' ') {
							lastSpace = i;
						}
						textWidth += mediumFont.charWidth(textChars[i]);
						// On overflow the last space after the last break becomes a backslash and
						// i steps back so the next pass reaches it, counts a line and measures
						// afresh; a word with no space since the last break stays overlong.
						if ((textWidth >= contentWidth) && (lastBreak < lastSpace)) {
							textChars[lastSpace] = '\\';
							i = lastSpace - 1;
						}
					}
				}
				screenTexts[group][0] = new String(textChars);
				lines = new String[lineCount];
				int beginIndex = 0;
				// Splits at backslashes; e.g. "AB\CD" with lineCount 2 gives "AB" and "CD", the
				// last line running to the end.
				for (int i = 0; i < lines.length; i++) {
					int endIndex = screenTexts[group][0].indexOf('\\', beginIndex);
					int length = 0;
					if (endIndex == -1) {
						length = screenTexts[group][0].length() - beginIndex;
					}
					else {
						length = endIndex - beginIndex;
					}
					lines[i] = new String(textChars, beginIndex, length);
					beginIndex += length + 1;
				}
				screenTexts[group] = lines;
			}
		}
	}

	/** Sets the current screen	*/
	public final void setScreen(int screen) {

		// Resets the per-screen counters and makes this class current with painting on and key
		// state cleared.
		screenState = screen;
		frameCount = 0;
		animPhase = 0;
		// Every screen but 10 gets the splash image drawn into the buffer as its backdrop.
		if (screen != 10) {
			drawSplash();
		}
		gameState = this;
		gameCanvas.setKeyState(0);
		gameCanvas.setPaintEnabled(true);
		gameCanvas.setGameState(gameState);
		// The melody plays only on menu and text screens, and only when its flag is on.
		if (((soundFlags[0]) != 0) && (screen != 10) && (screen != 9) && (screen != 8)
				&& (screen != -1)) {
			gameCanvas.playSound(0, -1);
		}
		// In full mode a positive score that reaches the table shows name entry prefilled from
		// record 2; any other result goes to the main menu.
		if (!simpleMode && (screenState == 6)) {
			int score;
			if ((score = game.getScore()) > 0) {
				recordIndex = findRecordSlot(score);
				if (recordIndex >= 0) {
					screenTexts[screenState][1] = String.valueOf(score);
					byte savedBytes[] = loadRecord(2);
					if (savedBytes == null) {
						screenTexts[screenState][3] = "";
					}
					else {
						screenTexts[screenState][3] = new String(savedBytes);
					}
					// A prefilled name shows the confirm labels at once.
					if (!screenTexts[screenState][3].equals("")) {
						softKeyLabels[screenState][0] = textLines[25];
						softKeyLabels[screenState][1] = textLines[26];
					}
				}
				else {
					screenState = 0;
				}
			}
			else {
				screenState = 0;
			}
		}
	}

	/**	Save bytes to the given record in RMS	*/
	public final void saveRecord(byte bytes[], int index) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("hunt_data.rms", true);
			// A new store gets nine empty records at once so IDs 1 to 9 exist before setRecord: 1
			// snapshot, 2 last name, 3 sound flags, 4 to 9 name and score pairs.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(index, bytes, 0, bytes.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveRecord: " + e);
			// A failed save, such as null bytes, still closes the store it opened.
			try {
				rs.closeRecordStore();
			} catch (Exception ee) {
			}
		}
	}

	/**	Load record from RMS	*/
	public final byte[] loadRecord(int index) {
		RecordStore rs = null;
		byte bytes[] = null;
		try {
			rs = RecordStore.openRecordStore("hunt_data.rms", true);
			// Returns null for an empty store, for a record with no data (getRecord then gives
			// null) and on any exception, which is printed.
			if (rs.getNumRecords() > 0) {
				bytes = rs.getRecord(index);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("loadRecord: " + e);
		}
		return bytes;
	}

	/**	Returns the best high score slot the score reaches, or -1	*/
	public final int findRecordSlot(int score) {
		int index = -1;
		// Slots are checked from 2 to 0 and each match overwrites index, so the lowest empty or
		// beaten slot wins; with scores 500, 300, 100 a score of 350 returns 1 and a score of 50
		// returns -1.
		for (int slot = 2; slot >= 0; slot--) {
			byte savedBytes[] = null;
			if ((savedBytes = loadRecord(5 + slot * 2)) != null) {
				int savedScore = Integer.parseInt(new String(savedBytes));
				if (score >= savedScore) {
					index = slot;
				}
			}
			else {
				index = slot;
			}
		}
		return index;
	}

	/**	Load scores from RMS	*/
	public final void loadScores() {
		byte savedBytes[] = null;
		// Slot i's name (record 4 + 2i) goes to leaderboard entry i + 1 and its score (record 5 +
		// 2i) to entry i + 4; a missing name blanks both.
		for (int i = 0; i < 3; i++) {
			if ((savedBytes = loadRecord(4 + i * 2)) != null) {
				screenTexts[3][i + 1] = new String(savedBytes);
				screenTexts[3][i + 1 + 3] = new String(loadRecord(5 + i * 2));
			}
			else {
				screenTexts[3][i + 1] = "";
				screenTexts[3][i + 1 + 3] = "";
			}
		}
	}

	/**	Load settings from RMS	*/
	public final void loadSettings() {
		// Keeps the menu selection in savedIndex and starts settings at the first item.
		savedIndex = selectedIndex;
		selectedIndex = 0;
		byte savedBytes[] = null;

		// Record 3's bytes become soundFlags directly; without it both flags start on.
		if ((savedBytes = loadRecord(3)) != null) {
			soundFlags = savedBytes;
		}
		else {
			soundFlags = new byte[] { 1, 1 };
		}
	}

	/**	Restarts the melody on menu screens when shown, otherwise stops it	*/
	public final void onVisibilityChanged(boolean visible) {

		// Excludes the same game screens as setScreen, so returning to the app doesn't restart the
		// melody over a round.
		if (visible) {
			if (((soundFlags[0]) != 0) && (screenState != 10) && (screenState != 9)
					&& (screenState != -1) && (screenState != 8)) {
				gameCanvas.playSound(0, -1);
			}
		}
		else {
			gameCanvas.stopSound(0);
		}
	}
}
