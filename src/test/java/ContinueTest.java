/*
 * Checks that a table left through the menu is restored after a restart: one run starts a game,
 * sets the player's stack to 777, leaves and returns the dealer seat; a second run, on classes of
 * its own, picks Continue and reports the stack, seat 5's chips, the variant, half the minimum bet
 * and the dealer seat.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Each run of the MIDlet gets classes of its own, as a fresh start of the runtime does; only the
 * record store files are shared.
 */
public class ContinueTest {

	@Test
	public void aSavedGameContinuesAfterARestart() throws Exception {
		// A new home directory gives both runs one set of record store files that starts empty.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		int dealer = (Integer) freshRun("leaveAGame");
		int[] resumed = (int[]) freshRun("continueTheGame");
		assertEquals(777, resumed[0]);
		assertEquals(250, resumed[1]);
		assertEquals(1, resumed[2]);
		assertEquals(1, resumed[3]);
		assertEquals(dealer, resumed[4]);
	}

	static Object freshRun(String step) throws Exception {
		Class<?>[] parts = { ContinueTest.class, MainMidlet.class, Headless.class, Assert.class };
		URL[] urls = new URL[parts.length];
		for (int i = 0; i < parts.length; i++)
			urls[i] = parts[i].getProtectionDomain().getCodeSource().getLocation();
		// With the parent above the application class path, every class and its static fields load
		// anew for each run, as after a real restart, and results come back as Object.
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		return loader.loadClass("ContinueTest").getDeclaredMethod(step).invoke(null);
	}

	public static Object leaveAGame() throws Exception {
		Emulator.fileRecordStore = true;
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.startGame("200");
		canvas.chips[0] = 777;
		Emulator.press(-21);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12);
		while (canvas.menuCursor != PokerCanvas.menuItems.length - 1)
			Emulator.press('8');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 20);
		return Integer.valueOf(canvas.dealerSeat);
	}

	public static Object continueTheGame() throws Exception {
		Emulator.fileRecordStore = true;
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.press(-21);
		Assert.assertEquals("Continue / New Game", 1, PokerCanvas.gameStage);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 90);
		// Steps one seat back from the dealer, wrapping seat 0 round to 7, to compare with the
		// seat the first run ended on.
		int dealer = canvas.dealerSeat - 1;
		return new int[] { canvas.chips[0], canvas.chips[5], canvas.gameVariant, canvas.minBet / 2,
				dealer < 0 ? 7 : dealer };
	}
}
