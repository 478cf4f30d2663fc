/*
 * Stand-in for the JSR-135 (Mobile Media API) Manager, in place of MicroEmulator 2.0.4's, which
 * has no camera and no AMR player. It holds only the two members the game calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

	/** "capture://video" gives the stand-in camera; the phone has no other locator. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("No player for " + locator);
		}
		return new CameraPlayer();
	}

	/** MIDI plays through MicroEmulator's own player; AMR gets a silent stand-in. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/amr".equals(type)) {
			return new SilentPlayer(type);
		}
		throw new MediaException("No player for " + type);
	}
}
