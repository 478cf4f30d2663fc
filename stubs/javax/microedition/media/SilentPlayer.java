/*
 * Stand-in for a JSR-135 Player that the host cannot play (AMR), and the base of the stand-in
 * camera: it keeps the Player's state, loop count and listeners, and plays nothing.
 */
package javax.microedition.media;

import java.util.Vector;

class SilentPlayer implements Player {

	private final String contentType;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private int state = UNREALIZED;
	private int loopCount = 1;

	SilentPlayer(String contentType) {
		this.contentType = contentType;
	}

	private void changeState(int newState, String event) {
		state = newState;
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners get null event data here, while JSR-135 passes the media time as a Long
			// with STARTED and STOPPED.
			listeners.elementAt(i).playerUpdate(this, event, null);
		}
	}

	public void realize() throws MediaException {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		if (state < PREFETCHED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		if (state != STARTED) {
			changeState(STARTED, PlayerListener.STARTED);
		}
	}

	public void stop() throws MediaException {
		if (state == STARTED) {
			changeState(PREFETCHED, PlayerListener.STOPPED);
		}
	}

	public void deallocate() {
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			changeState(CLOSED, PlayerListener.CLOSED);
		}
	}

	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return contentType;
	}

	public void setLoopCount(int count) {
		// Any count is kept here, zero included, which JSR-135 rejects with
		// IllegalArgumentException.
		loopCount = count;
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public Control getControl(String controlType) {
		return null;
	}
}
