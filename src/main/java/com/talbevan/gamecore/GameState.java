/*
 * Screen logic driven by the canvas: key updates, painting, visibility changes.
 */
package com.talbevan.gamecore;

import javax.microedition.lcdui.Graphics;

public interface GameState {
	
	public int update(int keyState);
	public void paint(Graphics g);
	public void onVisibilityChanged(boolean visible);
}
