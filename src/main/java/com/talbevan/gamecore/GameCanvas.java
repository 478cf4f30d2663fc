/*
 * Defines what a game state uses from the device canvas: size, bit-coded key state, an off-screen
 * buffer graphics, and control of repainting, sounds, vibration and painting.
 */
package com.talbevan.gamecore;

import javax.microedition.lcdui.Graphics;

public interface GameCanvas {
	public void setGameState(GameState gameState);
	public int getKeyState();
	public void setKeyState(int keyState);
	public int getCanvasWidth();
	public int getCanvasHeight();
	public Graphics getBufferGraphics();
	public void repaint();
	public void serviceRepaints();
	public boolean loadSounds(final String[] sounds);
	public void playSound(int soundNumber, int loopCount);
	public void stopSound(int soundNumber);
	public boolean vibrate(int duration);
	public void setPaintEnabled(boolean enabled);
}
