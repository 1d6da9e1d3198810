/*
 * Drives the in-game menu of an offline game started with a 150 buy-in: the menu turns sound off,
 * returns to the main menu saving the game into gameData, continues the saved game, and finally
 * exits from the table. The checks read what gameData holds after each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InGameMenuTest {

	@Test
	public void soundToggles_mainMenuSaves_exitSavesAndEnds() throws Exception {
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.startGame("150");
		Emulator.press(-21);
		assertTrue(PokerCanvas.menuOpen);
		Emulator.press('8');
		Emulator.press(-21);
		assertFalse(PokerCanvas.introSound.enabled);
		Emulator.press('2');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12);
		assertEquals("stack saved", 150, canvas.gameData.data[11]);
		assertEquals("credit holds the stack", 2000, canvas.gameData.data[1]);
		assertEquals(1, canvas.gameData.data[12]);

		// Continue, then Exit from the in-game menu
		Emulator.press(-21);
		assertEquals(1, PokerCanvas.gameStage);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 90);
		Emulator.press('1');
		Emulator.waitFor(() -> canvas.dealProgress == 0 && canvas.delayTicks == 0);
		Emulator.press(-21);
		Emulator.pressAll("88");
		// The stack is set by hand just before exiting, so finding 123 in data[11] shows the value
		// was read at exit time and not kept from the earlier save.
		canvas.chips[0] = 123;
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 20);
		assertEquals(123, canvas.gameData.data[11]);
		MainMidlet midlet = Emulator.midlet;
		// The test ends only once MIDletBridge no longer has a context for the MIDlet, which shows
		// Exit really ended it.
		Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
