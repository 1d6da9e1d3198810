import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound resource played through MIDP media. Where the runtime has no audio the player stays
 * null and every call does nothing, so the game never stops for want of sound.
 */
public final class SoundPlayer {

	/**
	 * Read by the menu to label the sound item; toggle flips it.
	 */
	public boolean enabled = true;

	private Player player;

	public SoundPlayer(String resource, String type) {
		try {
			InputStream in = getClass().getResourceAsStream(resource);
			player = Manager.createPlayer(in, type);
			// A failure while realizing also leaves player null, so later calls do nothing.
			player.realize();
		} catch (Throwable e) {
			player = null;
		}
	}

	public void setVolume(int level) {
		// Throws, and is ignored, when there is no player or no VolumeControl.
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Throwable e) {
		}
	}

	public void play() {
		if (!enabled)
			return;
		try {
			// Stopping and rewinding first makes each play start from the beginning.
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (Throwable e) {
		}
	}

	public void stop() {
		try {
			player.stop();
		} catch (Throwable e) {
		}
	}

	public void toggle() {
		enabled = !enabled;
		// Switching off also cuts short a sound already playing.
		if (!enabled)
			stop();
	}
}
