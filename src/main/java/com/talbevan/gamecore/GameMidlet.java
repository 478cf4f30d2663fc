/*
 * Base MIDlet that picks the canvas adapter by device name and loads text resources. The
 * constructor reads the first CRLF-ended line of /info/dev and creates
 * com.talbevan.gamecore.<name>Adapter by reflection. If that read fails, the default name is kept,
 * so MidpTwoFSoundAdapter is used. loadTextLines splits /info/text into UTF-8 lines.
 */
package com.talbevan.gamecore;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet
    extends MIDlet
    implements Runnable {

  public static String deviceName = "MidpTwoFSound";
  protected GameCanvas gameCanvas;
  protected GameState gameState;
  public static String[] textLines;
  public static Display display;
  
  public GameMidlet() {
	  display = Display.getDisplay(this);
	  // display must be set before the adapter is created, because the adapter's vibrate reads
	  // this static field.
	  loadDeviceName();
	  try{
		  gameCanvas = (GameCanvas) Class.forName("com.talbevan.gamecore." + deviceName + "Adapter").newInstance();
	  }catch(Exception e){
		  System.out.println("GameMidlet: " + e);
	  }
  }

  public final void startApp() {}

  public final void pauseApp() {}

  public final void destroyApp(boolean unconditional) {
    display.setCurrent(null);
    notifyDestroyed();
  }
  
  protected final void loadDeviceName() {
	  String allInfo = null;
		try {
			InputStream in = getClass().getResourceAsStream("/info/dev");

			// Only one read of at most 64 bytes is made. If it holds no CRLF, substring throws,
			// and the default name stays.
			byte[] buf = new byte[64];
			int len = in.read(buf);
			allInfo = new String(buf, 0, len);
			in.close();
			
			//get the first string
			int lineBreak = allInfo.indexOf("\r\n", 0);
			deviceName = allInfo.substring(0, lineBreak);
		} catch (Exception e) {
			System.out.println("getDevice: " + e);
		}
  }
  
  public final void loadTextLines() {
	  int len = 0;
	  int lines = 0;
	  int i = 0;
	  int last = i;
		byte buf[] = new byte[4096];
		try {
			InputStream in = getClass().getResourceAsStream("/info/text");
			len = in.read(buf);
			in.close();
			// The first pass counts CRLF pairs to size the array, so any text after the last CRLF
			// is not kept.
			for (i = 1; i < len; i++) {
				if (buf[i - 1] == 13 && buf[i] == 10) {
					lines++;
				}
			}
			textLines = new String[lines];
			lines = 0;
			
			for (i = 1; i < len; i++) {
				// on CR LF store the finished line and start the next one
				if (buf[i - 1] == 13 && buf[i] == 10) {
					// For "ab\r\ncd\r\n": at i=3 this stores 2 bytes from 0 ("ab") and sets last
					// to 4; at i=7 it stores "cd".
					textLines[lines] = new String(buf, last, i - last - 1, "UTF-8");
					last = i + 1;
					lines++;
				}
			}
		} catch (Exception e) {
			System.out.println("initTextInfo: " + e);
		}
  }
}
