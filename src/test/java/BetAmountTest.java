/*
 * Plays a no-limit table through the key handler: a raise typed below the minimum puts bet entry
 * into a warning mode that '5' leaves, and a raise of 100 then takes the owed call plus the raise
 * from the player's stack.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BetAmountTest {

	@Test
	public void raiseAmountOutOfRangeWarnsAndAGoodOneIsPaid() throws Exception {
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 80);
		// the no-limit table: blinds 25/50
		Emulator.pressAll("66");
		Emulator.press(-21);
		Emulator.pressAll("2000");
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 90);
		// blinds on seats 6 and 7: the player acts first, facing only the big blind
		canvas.dealerSeat = 5;
		Emulator.press('1');
		// Seat 0 to act with three menu entries and no delay left means the next key reaches the
		// player's action menu.
		Emulator.waitFor(() -> canvas.activeSeat == 0 && canvas.actionMenuCount == 3 && canvas.delayTicks == 0);
		Emulator.press('1');
		assertEquals(1, canvas.betMode);
		Emulator.pressAll("9");
		Emulator.press(-21);
		assertEquals("below the minimum raise", 2, canvas.betMode);
		Emulator.press('5');
		assertEquals(0, canvas.betMode);
		Emulator.waitFor(() -> canvas.actionMenuCount == 3);
		// Read before raising, since paying changes both.
		int owed = PokerCanvas.currentBet - canvas.roundBets[0], stack = canvas.chips[0];
		Emulator.press('1');
		Emulator.pressAll("100");
		Emulator.press(-21);
		assertEquals(0, canvas.betMode);
		assertEquals("the call and the raise are paid", stack - owed - 100, canvas.chips[0]);
	}
}
