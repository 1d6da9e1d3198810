/*
 * Checks that startup shows the title screen with the splash worker already dropped, and that an
 * arbitrary key, '7', opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

	@Test
	public void titleScreenThenAnyKeyOpensMainMenu() throws Exception {
		MainMidlet midlet = Emulator.start("http://localhost:1/");
		assertEquals(midlet.screen, midlet.display.getCurrent());
		assertNull("the splash is let go", midlet.worker);
		Emulator.press('7');
		Emulator.waitFor(() -> PokerCanvas.screenId == 12);
		assertEquals("Start Game", PokerCanvas.menuItems[0]);
	}
}
