/*
 * Tests the rules in PokerCanvas that hands rest on (naming, ranking, pot splitting with side
 * pots, legal action menus, bot moves, free-text escaping), plus GameData's saving and
 * SpriteLoader's frame cutting, all on the canvas of one MIDlet started for the whole class.
 * Before each test all eight seats are reset to 1000 chips with no cards, bets or all-in mark.
 * Private methods are reached by name through call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the hands rest on, reached by reflection on the running MIDlet's canvas.
 */
public class HandRulesTest {

	static PokerCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Emulator.start("http://localhost:1/").screen;
		// keep the tick's table logic out of the way
		PokerCanvas.screenId = 30;
	}

	@Before
	public void emptyTable() {
		for (int seat = 0; seat < 8; seat++) {
			canvas.seatInHand[seat] = false;
			canvas.seatAllIn[seat] = false;
			canvas.sidePots[seat] = 0;
			canvas.roundBets[seat] = 0;
			canvas.chips[seat] = 1000;
			canvas.holeCards[seat] = new short[] { -1, -1 };
		}
		canvas.gameVariant = 1;
		canvas.minBet = 2;
		canvas.bigRaise = 4;
		PokerCanvas.streetIndex = 2;
		PokerCanvas.currentBet = 0;
	}

	/**
	 * Takes the first declared method with that name whatever its parameters, so a name passed
	 * here must not be overloaded.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method method : PokerCanvas.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Cards are suit*13 + face, the ace face 0. */
	static short[] cards(int... codes) {
		short[] result = new short[codes.length];
		for (int i = 0; i < codes.length; i++)
			result[i] = (short) codes[i];
		return result;
	}

	static String describe(int hole1, int hole2, int... board) throws Exception {
		return (String) call("describeHand", cards(hole1, hole2), cards(board));
	}

	static void seat(int seat, int hole1, int hole2) {
		canvas.seatInHand[seat] = true;
		canvas.holeCards[seat] = cards(hole1, hole2);
	}

	@Test
	public void handsAreNamedByCategory() throws Exception {
		for (int suit = 0; suit < 4; suit++)
			assertEquals("Royal Flush", describe(suit * 13, suit * 13 + 12, suit * 13 + 11, suit * 13 + 10, suit * 13 + 9, 40, 27));
		// Faces 0 to 4 of suit 1 make A-2-3-4-5, so the ace counts low and the straight is named
		// by its 5.
		assertEquals("Straight Flush with 5", describe(13, 14, 15, 16, 17, 30, 45));
		assertEquals("Straight High Card 5", describe(0, 14, 28, 42, 4, 30, 45));
		assertEquals("Four Of A Kind of 7", describe(6, 19, 32, 45, 2, 30, 48));
		// Three cards of face 12 (kings) and two of face 8 (nines); the next line swaps which face
		// has three, and the two after add a pair of face 4 that loses to the higher pair.
		assertEquals("K Full of 9", describe(12, 25, 38, 8, 21, 3, 43));
		assertEquals("9 Full of K", describe(12, 25, 8, 21, 34, 3, 43));
		assertEquals("K Full of 9", describe(12, 25, 38, 8, 21, 4, 17));
		assertEquals("9 Full of K", describe(12, 25, 8, 21, 34, 4, 17));
		assertEquals("Flush High Card K", describe(27, 29, 31, 33, 38, 0, 13));
		assertEquals("Two Pairs of A and 4", describe(0, 13, 3, 16, 30, 45, 21));
		assertEquals("Pair of Q", describe(11, 24, 3, 17, 28, 45, 21));
		// -1 leaves a board slot empty, so a hand is named from five known cards.
		assertEquals("High card of A", describe(0, 15, 4, 31, 45, -1, -1));
	}

	@Test
	public void rankingCountsBetterHandsAndTiesSharePlaces() throws Exception {
		canvas.communityCards = cards(2, 19, 35, 50, 5);
		seat(1, 0, 13); // pair of aces
		seat(4, 26, 39); // pair of aces too
		seat(6, 1, 14); // pair of threes
		// A seat's place is one plus the number of better hands: both ace pairs share place 1,
		// seat 6 is 3, and a seat out of the hand gets 9.
		short[][] ranks = (short[][]) call("rankAllHands", (Object) canvas.holeCards);
		assertEquals(1, ranks[1][0]);
		assertEquals(1, ranks[4][0]);
		assertEquals(3, ranks[6][0]);
		assertEquals(9, ranks[0][0]);
	}

	@Test
	public void potIsSplitBetweenTiedWinners() throws Exception {
		canvas.communityCards = cards(2, 19, 35, 50, 5);
		seat(1, 0, 13);
		seat(4, 26, 39);
		seat(6, 1, 14);
		PokerCanvas.pot = 90;
		// No seat is all in, so the whole 90 is split evenly between the two tied seats.
		assertArrayEquals(new int[] { 0, 45, 0, 0, 45, 0, 0, 0 }, canvas.distributePot(canvas.seatAllIn));
	}

	@Test
	public void allInWinnersAreCappedAtTheirSidePots() throws Exception {
		canvas.communityCards = cards(2, 19, 35, 50, 5);
		seat(3, 0, 13); // best, all in for 10
		seat(0, 12, 25); // second, all in for 50
		seat(5, 1, 14); // third, covers everyone
		PokerCanvas.pot = 0;
		canvas.roundBets[3] = 10;
		canvas.roundBets[0] = 50;
		canvas.roundBets[5] = 100;
		PokerCanvas.pot = 160;
		canvas.seatAllIn[3] = true;
		canvas.seatAllIn[0] = true;
		// Each all-in seat's side pot takes at most its own bet from every seat: seat 3 gets 10 ×
		// 3 = 30, seat 0 gets 10 + 50 + 50 = 110, leaving 160 − 140 = 20 for seat 5.
		call("computeSidePots", canvas.roundBets, canvas.seatAllIn);
		assertEquals(30, canvas.sidePots[3]);
		assertEquals(110, canvas.sidePots[0]);
		int[] payouts = canvas.distributePot(canvas.seatAllIn);
		assertEquals(30, payouts[3]);
		assertEquals(110, payouts[0]);
		assertEquals(20, payouts[5]);
	}

	@Test
	public void tiedWinnersAllInShareTheirSidePotsAndThePotGoesOn() throws Exception {
		// Bets 10, 50, 50 make seat 1's side pot 30, shared 15 and 15; seat 4, not all in, also
		// takes the other 80, giving 95.
		assertArrayEquals(new int[] { 0, 15, 0, 0, 95, 0, 0, 0 }, splitAfterATie(50, false));
		// both tied seats all in: no seat holds second place, the rest goes to the third
		emptyTable();
		// Bets 10, 10, 50 give both tied seats side pots of 30, again shared 15 and 15, and the 40
		// left goes to seat 6.
		assertArrayEquals(new int[] { 0, 15, 0, 0, 15, 0, 40, 0 }, splitAfterATie(10, true));
	}

	/** Seats 1 and 4 tie with a pair of aces, seat 1 all in for 10; seat 6 is third and bets 50. */
	static int[] splitAfterATie(int bet4, boolean allIn4) throws Exception {
		canvas.communityCards = cards(2, 19, 35, 50, 5);
		seat(1, 0, 13);
		seat(4, 26, 39);
		seat(6, 1, 14);
		canvas.roundBets[1] = 10;
		canvas.roundBets[4] = bet4;
		canvas.roundBets[6] = 50;
		PokerCanvas.pot = 60 + bet4;
		canvas.seatAllIn[1] = true;
		canvas.seatAllIn[4] = allIn4;
		call("computeSidePots", canvas.roundBets, canvas.seatAllIn);
		return canvas.distributePot(canvas.seatAllIn);
	}

	@Test
	public void actionMenusOfferOnlyLegalMoves() throws Exception {
		short[] lastAction = cards(1, 2);
		PokerCanvas.currentBet = 4;
		// Action codes as these cases show them: 1 raise, 0 call, 3 fold, 4 check, 2 bet, with -1
		// filling out three slots; lastAction holds the raise count and the last raiser's seat,
		// here one raise by seat 2.
		assertArrayEquals(cards(1, 0, 3), canvas.buildActionOptions(1, lastAction, (short) 0));
		assertArrayEquals("the last raiser cannot raise again", cards(0, 3, -1), canvas.buildActionOptions(1, lastAction, (short) 2));
		assertArrayEquals("four raises cap a fixed-limit street", cards(0, 3, -1), canvas.buildActionOptions(1, cards(4, 2), (short) 0));
		canvas.chips[0] = 3;
		assertArrayEquals("a raise needs the call and the fixed raise", cards(0, 3, -1), canvas.buildActionOptions(1, lastAction, (short) 0));
		assertArrayEquals("no bet open: check, fold", cards(4, 3, -1), canvas.buildActionOptions(-1, lastAction, (short) 0));
		canvas.chips[0] = 1000;
		assertArrayEquals(cards(4, 2, 3), canvas.buildActionOptions(4, lastAction, (short) 0));
	}

	@Test
	public void botMovesAreMadeLegal() throws Exception {
		short[] lastAction = cards(1, 2);
		assertEquals("all in: check", 4, call("adjustAction", 5, 1, -1, lastAction, 0));
		assertEquals("all in: call", 0, call("adjustAction", 5, 1, 1, lastAction, 0));
		assertEquals("opening call becomes a bet", 2, call("adjustAction", 5, 0, -1, lastAction, 100));
		assertEquals("the last raiser calls", 0, call("adjustAction", 2, 1, 1, lastAction, 100));
		assertEquals("past the cap: call", 0, call("adjustAction", 5, 1, 1, cards(4, 2), 100));
		assertEquals("more than the stack: call", 0, call("adjustAction", 5, 150, 1, lastAction, 100));
		assertEquals(50, call("adjustAction", 5, 50, 1, lastAction, 100));
		int afterCheck = (Integer) call("adjustAction", 5, 3, 4, lastAction, 100);
		// Given a check (4), the adjusted move may come back as a check or a bet (2), so either
		// passes.
		assertEquals(true, afterCheck == 4 || afterCheck == 2);
	}

	@Test
	public void freeTextSurvivesEscaping() throws Exception {
		// Holds tab, newline, carriage return, a backslash and a literal backslash before n, so
		// the escaping of the backslash itself is checked too.
		String text = "a\tb\nc\rd\\e C:\\new";
		assertEquals(text, call("unescapeField", PokerCanvas.escapeField(text)));
		// Pipe and semicolon are replaced rather than escaped, so only the characters above
		// survive a round trip.
		assertEquals("alb:c", PokerCanvas.escapeField("a|b;c"));
	}

	@Test
	public void savedGamesKeepTheBestCreditAndEndWithVariantZero() throws Exception {
		GameData data = canvas.gameData;
		data.data[0] = 2500;
		data.data[1] = 1000;
		// Credit 1000 + 600 = 1600 stays under the best of 2500, and chips[7] lands in data[9].
		data.saveGame(600, new int[] { 600, 1, 2, 3, 4, 5, 6, 7 }, 4, 2);
		assertEquals(1600, data.data[1]);
		assertEquals(600, data.data[11]);
		assertEquals(7, data.data[9]);
		assertEquals(2500, data.data[0]);
		// Credit 1600 + 1500 = 3100 beats 2500 and becomes the best, and variant 0 zeroes the kept
		// stack.
		data.saveGame(1500, new int[8], 0, 0);
		assertEquals(3100, data.data[0]);
		assertEquals("a finished game leaves nothing to continue", 0, data.data[11]);
		// New GameData objects read the record store back, showing saveGame wrote to it.
		assertEquals("PLAYER", new GameData().playerName);
		assertEquals(3100, new GameData().data[1]);
	}

	@Test
	public void spriteFramesAreCutAndTurned() throws Exception {
		// two 2x2 frames side by side; palette 0 clear, 1 red, 2 green
		byte[] palette = { 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0 };
		// Sheet rows 1,2,0,0 and 1,1,0,2: frame 0 is the left 2x2 block, frame 1 the right one.
		byte[] sheet = { 1, 2, 0, 0, 1, 1, 0, 2 };
		int[] rgb = new int[4];
		SpriteLoader.createImage(2, 2, 2, sheet, palette, 0, 0, 0, 0).getRGB(rgb, 0, 2, 0, 0, 2, 2);
		assertArrayEquals(new int[] { 0xffff0000, 0xff00ff00, 0xffff0000, 0xffff0000 }, rgb);
		Image second = SpriteLoader.createImage(2, 2, 2, sheet, palette, 0, 0, 1, 0);
		second.getRGB(rgb, 0, 2, 0, 0, 2, 2);
		// Index 0 is the transparent colour here, so those pixels read back as 0.
		assertArrayEquals(new int[] { 0, 0, 0, 0xff00ff00 }, rgb);
		SpriteLoader.createImage(2, 2, 2, sheet, palette, -1, 2, 1, 0).getRGB(rgb, 0, 2, 0, 0, 2, 2);
		// With no transparent index, colour 0 is opaque black; the half turn puts frame 1's
		// bottom-right green pixel first.
		assertArrayEquals("half turn", new int[] { 0xff00ff00, 0xff000000, 0xff000000, 0xff000000 }, rgb);
		SpriteLoader.createImage(2, 2, 2, sheet, palette, 0, 1, 0, 0).getRGB(rgb, 0, 2, 0, 0, 2, 2);
		// Output pixel (x, y) takes source (y, 1 − x): the top row reads the left column
		// bottom-up, red then red, and the bottom row the right column, red then green.
		assertArrayEquals("quarter turn clockwise", new int[] { 0xffff0000, 0xffff0000, 0xffff0000, 0xff00ff00 }, rgb);
	}
}
