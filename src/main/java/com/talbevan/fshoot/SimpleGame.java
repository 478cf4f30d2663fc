/*
 * Runs a shooting-gallery screen where the player moves a sight over the canvas and fires to leave
 * marks that disappear after a fixed number of updates. update reads the bit-coded key state from
 * the canvas, then either leaves the screen, adds a mark centred on the sight, or moves the sight
 * one step, and finally ages the marks. paint draws each mark as one frame of a three-frame strip
 * and then draws the sight on top. The remaining helpers draw a centred background and image into
 * the canvas's shared buffer, scaling the image pixel by pixel when needed.
 */
package com.talbevan.fshoot;

import com.talbevan.gamecore.GameCanvas;
import com.talbevan.gamecore.GameState;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SimpleGame
    implements GameState {

	private GameCanvas canvas;
	private Main midlet; 
	
	private Random random;
	private Image sightImage, marksImage;
	/**
	 * The cursor position is the sight's top-left corner; stepX and stepY are a twentieth of the
	 * screen, for example 12 on a 240-pixel width.
	 */
	private int screenWidth, screenHeight, markWidth, markHeight;
	private int cursorX, cursorY, cursorWidth, cursorHeight, stepX, stepY;
	/**
	 * Each row holds {x, y, frame index 0..2, age in updates}; the array starts empty, so the
	 * paint and update loops do nothing before the first shot.
	 */
	private int[][] marks = new int[0][0];
	private int frameCount = 1;
	
	private Graphics bufferGraphics;

	 public SimpleGame(GameCanvas gameCanvas, Main midlet) {
		this.midlet = midlet;
		canvas = gameCanvas;
		screenWidth = canvas.getCanvasWidth();
		screenHeight = canvas.getCanvasHeight();
		
		bufferGraphics = canvas.getBufferGraphics();
		
		// Must run after the screen size is read, because it centres the cursor using screenWidth
		// and screenHeight.
		loadGraphics();
		
		stepX = screenWidth / 20;
		stepY = screenHeight / 20;
		
		random = new Random();
	}
	
	public final void paint(Graphics g){
		// paint marks
		for (int i = 0; i < marks.length; i++) {
			// The clip covers one mark cell, and the strip is shifted left by index times
			// markWidth; with markWidth 16 and index 2 the strip starts at x-32, so only columns
			// 32..47 show.
			g.setClip(marks[i][0], marks[i][1], markWidth, markHeight);
			g.drawImage(marksImage, marks[i][0] - marks[i][2] * markWidth, marks[i][1],
					Graphics.LEFT | Graphics.TOP);
		}
		// draw cursor
		g.setClip(cursorX, cursorY, cursorWidth, cursorHeight);
		g.drawImage(sightImage, cursorX, cursorY,
				Graphics.LEFT | Graphics.TOP);
	}

	public final int update(int keyState) {
		
		  // The adapter stores 9 and 12 for key codes -6 and -7; clearing the key afterwards stops
		  // the same press from being handled again.
		  if (keyState == 12 || keyState == 9) {
			  midlet.setScreen(10);
			  canvas.setKeyState(0);
		  } else if ((keyState & 0x22) == 34) {
			  // cursor shot
			  addMark(cursorX + (cursorWidth - markWidth) / 2, cursorY + (cursorHeight - markHeight) / 2);
			  // A shot is any key state with both bits 0x02 and 0x20, that is FIRE (34) or digit 5
			  // (0x122). Clearing the key state below means each press leaves only one mark.
			  if(Main.soundFlags[0] != 0){
				  canvas.playSound(1, 1);
			  }
			  canvas.setKeyState(0);
		  } else {
			  // move cursor
			  int horizontal = keyState & 7;
			  // Bits 1 and 4 mean left and right, and the bound keeps the sight's centre on
			  // screen: with stepX 12 and a 20-pixel sight, moving left needs cursorX >= 2.
			  if (horizontal == 1 && cursorX - stepX + cursorWidth / 2 >= 0) {
				  cursorX -= stepX;
			  } else if (horizontal == 4 && cursorX + stepX - cursorWidth / 2 <= screenWidth - cursorWidth) {
				  cursorX += stepX;
			  }
			  // 0xf8 drops the column bits and the digit flag 0x100, so digit 1 (0x111) moves up
			  // and left, while LEFT (33) only carries the middle-row bit 0x20 and moves sideways.
			  int vertical = keyState & 0xf8;
			  if (vertical == 16 && cursorY - stepY + cursorHeight / 2 >= 0) {
				  cursorY -= stepY;
			  } else if (vertical == 64 && cursorY + stepY - cursorHeight / 2 <= screenHeight - cursorHeight) {
				  cursorY += stepY;
			  }
		  }
		  // remove outdated marks
		  for (int i = 0; i < marks.length; i++) {
			  // Age rises once per update, and a mark is dropped on the first update that finds it
			  // above 230. Stepping i back keeps the row shifted into slot i from being skipped.
			  if(marks[i][3] > 230){
				  removeMark(i);
				  i--;
			  }else{
				  marks[i][3]++;
			  }
		  }
		  
		  frameCount++;
		  return -1;
	}
	
	  
	  public final void drawScreenImage(Image image) {
			try {
				// The background is loaded again on every call. The buffer is first filled with
				// black so the areas outside both centred images stay black.
				Image backgroundImage = Image.createImage("/img/sfone.png");
				bufferGraphics.setColor(0x000000);
				bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
				bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
				bufferGraphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
				bufferGraphics.drawImage(image, screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			} catch (Exception e) {
				System.out.println("SimpleGame.initBuffer: " + e);
			}
	  }

	  public final int nextRandomIndex(Random random, int size) {
		  // The remainder can be negative, so abs maps it into 0..size-1 for a positive size.
		  return Math.abs(random.nextInt() % size);
	  }
	  
	  public final void drawScaled(Image image) {
		  // The target keeps a 4:3 shape slightly narrower than the screen, for example 234x175 on
		  // a 240-pixel width.
		  int width = screenWidth - 6;
		  int height = width * 3 / 4;
		  if(image.getWidth() == width && image.getHeight() == height){
			  drawScreenImage(image);
		  }else{
			  Image scaledImage = scaleImage(image, width, height);
			  drawScreenImage(scaledImage);
		  }
	  }
	  
	  public final Image scaleImage(Image image, int newWidth , int newHeight){
		  Image scale = Image.createImage(newWidth, newHeight);
		  Graphics g = scale.getGraphics();
		  int width = image.getWidth();
		  int height = image.getHeight();
		  for (int y = 0; y < newHeight; y++) {
		        for (int x = 0; x < newWidth; x++) {
		        	g.setClip(x, y, 1, 1);
		        	// Nearest-neighbour scaling: the 1x1 clip keeps only the source pixel
		        	// x*width/newWidth. With width 100 and newWidth 50, target x=10 draws the
		        	// source at -10, so source column 20 lands there.
		        	g.drawImage(image, x - x * width / newWidth , y - y * height / newHeight, Graphics.TOP | Graphics.LEFT );
		        }
		  }
		  return scale;
	  }
	  
	  
	  protected final void loadGraphics() {
			try {
				sightImage = Image.createImage("/img/sight.png");
				cursorWidth = sightImage.getWidth();
				cursorHeight = sightImage.getHeight();
				
				marksImage = Image.createImage("/img/marks.png");
				// marks.png holds three equal frames side by side, and the index stored per mark
				// picks one of them.
				markWidth = marksImage.getWidth() / 3;
				markHeight = marksImage.getHeight();
				
				cursorX = (screenWidth - cursorWidth) / 2;
				cursorY = (screenHeight - cursorHeight) / 2;
				
			} catch (IOException e) {
				System.out.println("loadGraphics " + e);
			}
	  }

	  public final void addMark(int x, int y) {
		  // Existing rows are copied by reference, and the new row starts at age 0 with a random
		  // frame.
		  int[][] newMarks = new int[marks.length + 1][4];
		  for(int i = 0; i < marks.length; i++){
			  newMarks[i] = marks[i];
		  }
		  newMarks[marks.length][0] = x;
		  newMarks[marks.length][1] = y;
		  newMarks[marks.length][2] = nextRandomIndex(random, 3);
		  newMarks[marks.length][3] = 0;
		  marks = newMarks; 
	  }

	  public final void removeMark(int number) {
		  if (marks.length > 0) {
			  int[][] newMarks = new int[marks.length - 1][4];
			  // Rows before the index keep their slots, and rows after it move down by one.
			  for(int i = 0; i < number; i++){
				  newMarks[i] = marks[i];
			  }
			  for(int i = number; i < marks.length - 1; i++){
				  newMarks[i] = marks[i + 1];
			  }
			  marks = newMarks;
		  } 
	  }
	  
		public final void onVisibilityChanged(boolean visible) {
			// Both showing and hiding lead to the same action, because the visible flag is not
			// read.
			midlet.setScreen(10);
			canvas.stopSound(0);
		}
  }
