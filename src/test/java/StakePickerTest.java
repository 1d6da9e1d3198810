/*
 * Checks buy-in limits in the offline stake picker with the starting credit of 2000. A buy-in
 * outside the column's range is refused, and so is one above the credit. A valid 2000 starts a
 * game, moving all of the credit into the stack.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StakePickerTest {

	@Test
	public void buyInOutOfRangeOrAboveCreditWarnsAndAGoodOneStartsTheGame() throws Exception {
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 80);
		assertEquals(2000, canvas.gameData.data[1]);
		// the 2/4 column takes 50 to 250
		Emulator.press(-21);
		Emulator.pressAll("300");
		Emulator.press(-21);
		// A refused buy-in sets inputMode to 3 and leaves the picker on screen 80.
		assertEquals(3, canvas.inputMode);
		Emulator.press('5');
		// the no-limit column takes 2000 to 100000, but only 2000 is held
		Emulator.pressAll("66");
		Emulator.press(-21);
		Emulator.pressAll("5000");
		Emulator.press(-21);
		assertEquals(3, canvas.inputMode);
		assertEquals(80, PokerCanvas.screenId);
		Emulator.press('5');
		Emulator.press(-21);
		Emulator.pressAll("2000");
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 90);
		assertEquals(3, canvas.gameVariant);
		assertEquals(2000, canvas.chips[0]);
		assertEquals(0, canvas.gameData.data[1]);
	}
}
