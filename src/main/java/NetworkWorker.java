import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash shown first. Its thread builds the game canvas, which takes a while, and sets it going
 * with the title screen; meanwhile this canvas paints its image.
 */
public final class NetworkWorker extends Canvas implements Runnable {

	public Thread thread;

	public Image image;

	private final MainMidlet midlet;

	public NetworkWorker(MainMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		try {
			// Without the logo, image stays null and the splash is plain black.
			image = Image.createImage("/Mainlogo.i");
		} catch (Exception e) {
		}
	}

	public void run() {
		// The build runs on this thread, so the splash can keep painting meanwhile.
		midlet.screen = new PokerCanvas(midlet);
		midlet.screen.loadScreen(11);
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null)
			g.drawImage(image, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}
}
