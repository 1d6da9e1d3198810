/*
 * Plays offline hands with a 200 stack until one ends in a showdown with a single named winner.
 * After every hand it checks that no chips were created or lost. It then empties the bots' stacks
 * to force game over and checks that the result is saved into gameData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfflineHandTest {

	@Test
	public void handsArePlayedToTheShowdownOrAFoldAndTheNextHandStarts() throws Exception {
		PokerCanvas canvas = Emulator.toMenu("http://localhost:1/");
		Emulator.startGame("200");
		// The player's 200 plus 250 at each of the seven other seats: chips only move between
		// seats, so every count after a hand must equal 1950.
		int total = 200 + 7 * 250;
		boolean showdown = false;
		for (int hand = 0; hand < 6 && !showdown; hand++) {
			Emulator.press('1');
			assertTrue("blinds posted, cards dealt", PokerCanvas.pot >= 3 && canvas.dealProgress > 0);
			while (!canvas.awaitingDecision) {
				Emulator.waitFor(() -> canvas.awaitingDecision || canvas.activeSeat == 0
						&& canvas.actionMenuCount > 0 && canvas.delayTicks == 0);
				if (!canvas.awaitingDecision) {
					// call or check through the streets, then bet on the river
					Emulator.press(PokerCanvas.streetIndex == 4 && canvas.actionOptions[0] == 4 ? '2' : '1');
					Emulator.waitFor(() -> canvas.activeSeat != 0 || canvas.awaitingDecision);
				}
			}
			showdown = canvas.showdownPhase;
			if (showdown) {
				Emulator.press('5');
				Emulator.waitFor(() -> canvas.handResult != 0);
				// a split pot (3) is told without the hand's name; play on to a winner
				showdown = canvas.handResult == 2;
				if (showdown)
					assertTrue(canvas.handRankText.length() > 0);
			} else {
				assertEquals(1, canvas.handResult);
			}
			int sum = 0;
			for (int seat = 0; seat < 8; seat++)
				sum += canvas.chips[seat];
			assertEquals("the pot is paid out", total, sum);
			if (showdown)
				break;
			Emulator.press('5');
			Emulator.waitFor(() -> canvas.handResult == 0 && canvas.gameStage == 1);
		}
		assertTrue("a hand reached the showdown", showdown);
		// Zeroing seats 1 to 7 leaves only the player with chips, so the next key ends the game.
		for (int seat = 1; seat < 8; seat++)
			canvas.chips[seat] = 0;
		Emulator.press('5');
		assertTrue("the bots are broke: game over", PokerCanvas.playerBusted);
		// Taken before the last key: the saved credit must be the old credit plus the stack, and
		// data[11] must be cleared to 0.
		int credit = canvas.gameData.data[1] + canvas.chips[0];
		Emulator.press('5');
		Emulator.waitFor(() -> PokerCanvas.screenId == 12);
		assertEquals("the result is saved", credit, canvas.gameData.data[1]);
		assertEquals(0, canvas.gameData.data[11]);
	}
}
