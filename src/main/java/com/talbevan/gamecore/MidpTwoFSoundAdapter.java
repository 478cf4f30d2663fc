/*
 * Full-screen MIDP canvas that serves as the GameCanvas. It keeps an off-screen image whose
 * Graphics game states draw backgrounds into. It turns key presses into the bit-coded key state
 * read by update, and plays sounds through Players shared by all instances. paint copies the
 * buffer centred and lets the current state draw over it, once painting is enabled. Show and hide
 * notifications are passed to the state.
 */
package com.talbevan.gamecore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidpTwoFSoundAdapter
    extends Canvas
    implements GameCanvas, PlayerListener {
		
	private GameState gameState;
	private Image bufferImage;
	private Graphics bufferGraphics;
	private int width, height;
	private int keyState;
	private static String[] soundNames;
	private static Player[] players;
	private boolean paintEnabled = false;

	public MidpTwoFSoundAdapter() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		bufferImage = Image.createImage(width, height);
		bufferGraphics = bufferImage.getGraphics();
	}
	
	public final void setGameState(GameState gameState){
		this.gameState = gameState;
	}
	
	public final int getKeyState(){
		return keyState;
	}
	
	public final void setKeyState(int keyState){
		this.keyState = keyState;
	}

	public final int getCanvasWidth() {
		return width;
	}

	public final int getCanvasHeight() {
		return height;
	}
	
	public final Graphics getBufferGraphics() {
		return bufferGraphics;
	}

	public final void paint(Graphics g) {
		if(paintEnabled){
			// Nothing is drawn until setPaintEnabled(true) is called. After that, the state's
			// drawing always lands above the buffer.
			g.drawImage(bufferImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			if(gameState != null){
				gameState.paint(g);
			}
		}
	}
	
	public final void setPaintEnabled(boolean enabled){
		paintEnabled = enabled;
	}

	/**
	 * Key state bits: 1, 2 and 4 for the left, centre and right column; 0x10, 0x20 and 0x40 for
	 * the top, middle and bottom row; 0x100 for a digit key.
	 */
	public final void keyPressed(int keyCode) {
		if(keyCode == -6){
			keyState = 9;
			return;
		}else if(keyCode == -7){
			keyState = 12;
			return;
		}else if(keyCode > Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9){
			// column of the digit key
			if(keyCode % 3 == 0) keyState = 4;
			else if(keyCode % 3 == 1) keyState = 1;
			else keyState = 2;	
			
			// row of the digit key
			if((keyCode - Canvas.KEY_NUM1) / 3 == 0) keyState = keyState | 0x10;
			else if((keyCode - Canvas.KEY_NUM1) / 3 == 1) keyState = keyState | 0x20;
			else keyState = keyState | 0x40;
			
			keyState = keyState | 0x100;
			return;
		}else if(keyCode == Canvas.KEY_NUM0){
			// 386 is 0x182 and 129 and 132 below are 0x81 and 0x84; only their low column bits
			// mean a move.
			keyState = 386;
			return;
		}else if(keyCode == Canvas.KEY_STAR){
			keyState = 129;
			return;
		}else if(keyCode == Canvas.KEY_POUND){
			keyState = 132;
			return;
		}else{
			// Game actions use the same layout without the digit flag; for example UP is centre
			// column plus top row, 2 | 0x10 = 18.
			int gameAction = getGameAction(keyCode);
			if(gameAction == Canvas.UP) {
				keyState = 18;
				return;
			}else if(gameAction == Canvas.DOWN) {
				keyState = 66;
				return;
			}else if(gameAction == Canvas.LEFT) {
				keyState = 33;
				return;
			}else if(gameAction == Canvas.RIGHT) {
				keyState = 36;
				return;
			}else if(gameAction == Canvas.FIRE) {
				keyState = 34;
				return;
			}
		}
	}
	public final void keyReleased(int k) {
		// Any release clears the whole state, so movement stops even if another key is still held.
		keyState = 0;
	}

	public final boolean loadSounds(final String[] sounds) {
		MidpTwoFSoundAdapter.soundNames = sounds;

		try {
			players = new Player[sounds.length];
			for (int i = 0; i < sounds.length; i++) {
				// The MIME type is chosen by file suffix: names ending in amr use AMR, and all
				// others use MIDI.
				if(sounds[i].endsWith("amr")){
					players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + sounds[i]), "audio/amr");
				}else{
					players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + sounds[i]), "audio/midi");
				}
				// prefetch acquires each player's resources during loading. If creation fails,
				// that slot and any later ones stay null, and playSound and stopSound skip them.
				players[i].prefetch();
				players[i].addPlayerListener(this);
			}
		} catch (Exception e) { }

		return true;
	}

	public final void playerUpdate(Player player, String event, Object eventData) { }

	public final void playSound(final int soundNumber, final int count) {
		if (soundNumber < 0 || soundNumber >= soundNames.length) {
			return;
		}
		if (players[soundNumber] != null) {
			try {
				// Stopping first makes a sound that is already playing restart from its current
				// loop setup; a count of 1 plays it once.
				players[soundNumber].stop();
				players[soundNumber].setLoopCount(count);
				players[soundNumber].start();
			} catch (Exception e) { }
		}
	}

	public final void stopSound(final int soundNumber) {
		if (soundNumber < 0 || soundNumber >= soundNames.length) {
			return;
		}
		if (players[soundNumber] != null) {
			try {
				players[soundNumber].stop();
			} catch (Exception e) { }
		}
	}

	public final boolean vibrate(final int duration) {
		// Uses the Display that GameMidlet stores at construction.
		return GameMidlet.display.vibrate(duration);
	}

	public final void showNotify() {
		if (gameState != null) {
			gameState.onVisibilityChanged(true);
		}
	}

	public final void hideNotify() {
		if (gameState != null) {
			gameState.onVisibilityChanged(false);
		}
	}

}
