import java.io.File;
import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MainMidlet in MicroEmulator's headless mode (one MIDlet per JVM) and presses
 * keys on its canvas the way the device does.
 */
final class Emulator {

	static MainMidlet midlet;

	static PokerCanvas canvas;

	/**
	 * Keep record stores in files under user.home, so that they outlive the MIDlet.
	 */
	static boolean fileRecordStore;

	/**
	 * Starts the MIDlet with its url pointing at url, and waits for the title screen.
	 */
	static MainMidlet start(String url) throws Exception {
		File jad = File.createTempFile("poker", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// The jad supplies the url property the game reads as the server address.
		out.write("MIDlet-Name: Poker\nMIDlet-Version: 1.0\nMIDlet-Vendor: Test\n"
				+ "MIDlet-1: Poker, , MainMidlet\nMicroEdition-Profile: MIDP-2.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nurl: " + url + "\ngid: 1\n");
		out.close();
		// The record store is kept in files only when fileRecordStore is set; otherwise it lives
		// in memory and ends with the JVM.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", fileRecordStore ? "file" : "memory",
				"--propertiesjad", jad.getPath(), "MainMidlet" });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		// Not busy means the title screen has finished loading.
		waitFor(() -> midlet.screen != null && PokerCanvas.screenId == 11 && !midlet.screen.screenBusy);
		canvas = midlet.screen;
		return midlet;
	}

	/**
	 * Starts the MIDlet and opens the main menu with a key on the title screen.
	 */
	static PokerCanvas toMenu(String url) throws Exception {
		start(url);
		press('5');
		waitFor(() -> PokerCanvas.screenId == 12);
		return canvas;
	}

	/**
	 * From the main menu: Online, the login form filled in and Login; waits until the request is
	 * done.
	 */
	static void login(String phone, String password) throws Exception {
		// Menu item 5 is Online.
		while (canvas.menuCursor != 5)
			press('8');
		press(-21);
		waitFor(() -> midlet.display.getCurrent() == midlet.form && midlet.form.getTitle().equals("Login"));
		midlet.inputField.setString(phone);
		midlet.passwordField.setString(password);
		midlet.commandAction(midlet.loginCommand, midlet.form);
		// the device hands the canvas the release of the Login soft key while the request runs
		waitFor(() -> PokerCanvas.requestRunning);
		canvas.keyReleased(-22);
		waitFor(() -> !canvas.screenBusy && PokerCanvas.screenId == 12);
	}

	/**
	 * From the main menu: Start Game, the first table, the buy-in typed and confirmed.
	 */
	static void startGame(String buyIn) throws Exception {
		press(-21);
		waitFor(() -> PokerCanvas.screenId == 80);
		press(-21);
		pressAll(buyIn);
		press(-21);
		waitFor(() -> PokerCanvas.screenId == 90);
	}

	/**
	 * From a menu: moves the cursor to item, selects it and waits for screen.
	 */
	static void choose(int item, int screen) throws Exception {
		while (canvas.menuCursor != item)
			press('8');
		press(-21);
		waitFor(() -> PokerCanvas.screenId == screen && !canvas.screenBusy);
	}

	/**
	 * Waits until the displayable titled title is shown.
	 */
	static void showing(String title) throws Exception {
		waitFor(() -> midlet.display.getCurrent() != null && title.equals(midlet.display.getCurrent().getTitle()));
	}

	/**
	 * Waits until the canvas takes keys (no screen change running, the zoom finished), then
	 * presses and releases key, and waits until an online table has handled it.
	 */
	static void press(int key) throws Exception {
		// A key pressed during a screen change or the zoom would be lost, so wait for both to
		// finish.
		waitFor(() -> !canvas.screenBusy && canvas.panelHeight == 204);
		click(key);
		// An online table handles a key on its own thread; joining lets the next step see the
		// result.
		if (canvas.keyThread != null)
			canvas.keyThread.join();
	}

	static void click(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static void pressAll(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		// Thirty seconds by default.
		waitFor(condition, 30000);
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// The message carries the table state, showing where a test got stuck.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on screen " + PokerCanvas.screenId + (canvas == null ? ""
						: ", seat " + canvas.activeSeat + " to act, menu " + canvas.actionMenuCount + ", street "
								+ PokerCanvas.streetIndex + ", stage " + PokerCanvas.gameStage + ", chips "
								+ java.util.Arrays.toString(canvas.chips) + ", in hand "
								+ java.util.Arrays.toString(canvas.seatInHand)));
			Thread.sleep(20);
		}
	}
}
