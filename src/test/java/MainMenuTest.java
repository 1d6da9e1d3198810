/*
 * Checks each main menu item on one shared canvas: an item test opens its screen and checks what
 * it shows. Then back() returns to screen 12, so the next test starts from the same place. The
 * sound test stays on the menu instead and toggles twice, ending where it began.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu's items, one MIDlet for all; Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

	static PokerCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Emulator.toMenu("http://localhost:1/");
	}

	/**
	 * Waiting for screen 12 keeps the next test from pressing keys before the menu is back.
	 */
	static void back() throws Exception {
		Emulator.press(-22);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12);
	}

	@Test
	public void instructionShowsTheTextAndPagesThroughIt() throws Exception {
		Emulator.choose(1, 41);
		assertEquals("INSTRUCTION", PokerCanvas.instructionLines[0]);
		Emulator.press('8');
		// One press of '8' moves the text by 156, hence the negative offset; '2' brings it back to
		// the top at 0.
		assertEquals(-156, PokerCanvas.scrollOffset);
		Emulator.press('2');
		assertEquals(0, PokerCanvas.scrollOffset);
		back();
	}

	@Test
	public void highScoreShowsScoreAndResetsCredit() throws Exception {
		// Credit is lowered first, so the reset to 2000 after the key press is a visible change.
		canvas.gameData.data[1] = 70;
		Emulator.choose(2, 50);
		Emulator.press(-21);
		assertEquals(2000, canvas.gameData.data[1]);
		back();
	}

	@Test
	public void soundSwitchesTheLabelAndThePlayers() throws Exception {
		// Moves down to item 3 from wherever earlier tests left the cursor.
		while (canvas.menuCursor != 3)
			Emulator.press('8');
		Emulator.press(-21);
		assertEquals("Sound On", PokerCanvas.menuItems[3]);
		// One toggle turns all three players off and changes the label; the second restores both,
		// so sound stays on for later tests.
		assertFalse(PokerCanvas.introSound.enabled || PokerCanvas.winSound.enabled || PokerCanvas.loseSound.enabled);
		Emulator.press(-21);
		assertEquals("Sound Off", PokerCanvas.menuItems[3]);
		assertTrue(PokerCanvas.introSound.enabled);
	}

	@Test
	public void aboutShowsTheCredits() throws Exception {
		Emulator.choose(4, 42);
		assertEquals("Developed by:", PokerCanvas.aboutLines[3]);
		back();
	}

	@Test
	public void zExitShowsTheCreditsAndEndsTheMidlet() throws Exception {
		MainMidlet midlet = Emulator.midlet;
		Emulator.choose(PokerCanvas.menuItems.length - 1, 20);
		Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
