/*
 * Plays at online tables as player 5550100, logged in once in start(). Each test picks up the
 * canvas where the last one left it. The tests join table 402 and play a hand against the house,
 * then a second player, posted straight to GameServerStub, joins, chats and leaves. Then the house
 * is added and deleted as a buddy, table 105 is joined by number, and a sit-in gets no answer. The
 * raw posts both act as the other player and read back what the MIDlet sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online tables against the game server stand-in, one MIDlet for all, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTableTest {

	static MainMidlet midlet;

	static PokerCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		GameServerStub.start();
		canvas = Emulator.toMenu(GameServerStub.url);
		midlet = Emulator.midlet;
		Emulator.login("5550100", "pw");
	}

	/** The stake picker's timed 2/4 table, the buy-in typed and confirmed: the table list. */
	static void findTables(String buyIn) throws Exception {
		Emulator.choose(0, 80);
		Emulator.press('8');
		Emulator.press(-21);
		Emulator.pressAll(buyIn);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 81 && !canvas.screenBusy);
	}

	static void myTurn() throws Exception {
		// Returns once the hand has ended or the MIDlet's seat is active with actions offered, the
		// hand started, the countdown running and no action sent yet. A key pressed after it
		// therefore lands on a live decision.
		Emulator.waitFor(() -> canvas.handResult != 0 || canvas.activeSeat == canvas.mySeat && canvas.actionMenuCount > 0
				&& PokerCanvas.handStarted && PokerCanvas.countdown > 0 && !canvas.actionSent);
	}

	@Test
	public void a_findTablePagesTheListAndJoins() throws Exception {
		findTables("200");
		// Twelve tables at this stake show as ten on the first page and two on the next, beginning
		// with 411; '4' goes back to offset 0, where the second row is table 402.
		assertEquals(10, canvas.tableCount);
		assertFalse(canvas.noNextPage);
		Emulator.press('6');
		Emulator.waitFor(() -> PokerCanvas.screenId == 81 && !canvas.screenBusy);
		assertEquals(2, canvas.tableCount);
		assertEquals(411, canvas.tableIds[0]);
		Emulator.press('4');
		Emulator.waitFor(() -> PokerCanvas.screenId == 81 && !canvas.screenBusy);
		assertEquals(0, canvas.pageOffset);
		Emulator.press('8');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 91 && !canvas.screenBusy);
		assertEquals(402, canvas.currentTableId);
		assertEquals("House", canvas.playerNames[0]);
		// Seat 0 holds the house; the MIDlet's seat holds exactly the 200 buy-in.
		assertEquals(200, canvas.chips[canvas.mySeat]);
	}

	@Test
	public void b_aHandAgainstTheHouseIsPlayedAndTheCountdownFolds() throws Exception {
		// Kept to show that a new session key is handed out when the hand ends.
		String key = canvas.sessionKey;
		Emulator.press('1');
		myTurn();
		// The 2/4 table's small blind takes 1 of the 200.
		assertEquals("small blind posted", 199, canvas.chips[canvas.mySeat]);
		Emulator.press('2');
		for (int street = 2; street <= 4; street++) {
			// A copy for the lambda, since Java needs an effectively final variable there.
			int now = street;
			Emulator.waitFor(() -> PokerCanvas.streetIndex == now);
			myTurn();
			Emulator.press('1');
		}
		Emulator.waitFor(() -> canvas.handResult >= 2);
		assertNotEquals("a new key", key, canvas.sessionKey);
		// Chips only move between the house's 100000 and the player's 200, so their sum stays
		// 100200 whoever wins.
		assertEquals("the pot is paid", 100200, canvas.chips[0] + canvas.chips[canvas.mySeat]);
		// the next hand: no move, so the countdown folds
		Emulator.press('1');
		Emulator.waitFor(() -> canvas.handResult == 0 && PokerCanvas.handStarted);
		// Allows up to 60 seconds for the countdown to run out; with no move, the hand must end as
		// a fold that the house wins.
		Emulator.waitFor(() -> canvas.handResult == 1, 60000);
		assertEquals(-1, PokerCanvas.countdown);
		assertEquals("House", canvas.playerNames[canvas.winnerSeat]);
	}

	@Test
	public void c_anotherPlayerJoinsChatsAndLeaves() throws Exception {
		// Registers Bob and sits him at table 402 with 100. Reply field 2 is read as his session
		// key and field 28 as his seat, and bob becomes the request prefix carrying that key.
		assertEquals("101|200|", GameServerStub.post("q=101|5550200|1|Bob|pw2|x|c|"));
		String[] joined = GameServerStub.post("q=2001|5550200|1|Bob|pw2|x|c|402|100|").split("\\|");
		String bob = "5550200|1|Bob|pw2|x|c|" + joined[2] + "|";
		int seat = Integer.parseInt(joined[28]);
		Emulator.waitFor(() -> "Bob".equals(canvas.playerNames[seat]));
		// Bob's chat opens the message box on the MIDlet; the reply typed there is then looked for
		// in Bob's polls.
		GameServerStub.post("q=205|" + bob + "hello there|");
		Emulator.showing("Message Box");
		assertEquals("Bob", canvas.messageSenders[0]);
		midlet.commandAction(midlet.replyCommand, midlet.form);
		Emulator.showing("Write Message");
		midlet.messageBox.setString("hi bob");
		midlet.commandAction(midlet.sendCommand, midlet.messageBox);
		Emulator.waitFor(() -> midlet.display.getCurrent() == canvas);
		// Every poll's reply is appended to polled, so the check also finds the line if an earlier
		// poll of this loop carried it.
		StringBuilder polled = new StringBuilder();
		Emulator.waitFor(() -> polled.append(GameServerStub.post("q=200|" + bob)).indexOf("205|PLAYER|hi bob|") != -1);
		// Bob leaves, and his seat must read avatar -99 with an empty name.
		GameServerStub.post("q=102|" + bob);
		Emulator.waitFor(() -> canvas.seatAvatars[seat] == -99 && "".equals(canvas.playerNames[seat]));
	}

	@Test
	public void d_userDetailsAddsTheHouseAsABuddy() throws Exception {
		// Opens the user menu and asks for the house's details; the add-buddy command there adds
		// the buddy that e_ later deletes.
		Emulator.press('5');
		Emulator.press(-21);
		assertTrue(canvas.userMenuOpen);
		Emulator.press('8');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 93 && !canvas.screenBusy);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 94 && !canvas.screenBusy);
		Emulator.showing("User Info");
		midlet.commandAction(midlet.addBuddyCommand, midlet.form);
		Emulator.waitFor(() -> PokerCanvas.screenId == 93 && !canvas.screenBusy);
		assertFalse(PokerCanvas.errorShown);
		Emulator.press(-22);
		assertEquals(91, PokerCanvas.screenId);
		// Messages shows the box; Cancel returns to the table
		Emulator.press('8');
		Emulator.press(-21);
		Emulator.showing("Message Box");
		midlet.commandAction(midlet.backCommand, midlet.form);
		assertEquals(91, PokerCanvas.screenId);
	}

	@Test
	public void e_leavingGivesTheChipsBackAndTheBuddyCanBeDeleted() throws Exception {
		// The table stack before leaving: leaving returns it to the bankroll. So the server must
		// report 4800, the 5000 start less the 200 buy-in, plus this stack.
		int chips = canvas.chips[canvas.mySeat];
		// Moves the cursor up to item 0 from wherever d_ left it.
		while (canvas.menuCursor != 0)
			Emulator.press('2');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12 && !canvas.screenBusy && !canvas.loggedIn);
		assertEquals("1001|200|" + (4800 + chips) + "|", GameServerStub.post("q=1001|5550100|1|PLAYER|pw|x|c|"));
		Emulator.login("5550100", "pw");
		// The house added in d_ is the only buddy. Selecting it deletes it, after which the server
		// reports zero buddies.
		Emulator.choose(1, 82);
		assertEquals(1, canvas.tableCount);
		assertEquals("House", canvas.tableNameList[0]);
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.screenId == 82 && !canvas.screenBusy);
		assertEquals(0, canvas.tableCount);
		assertEquals("1005|200|0|", GameServerStub.post("q=1005|5550100|1|PLAYER|pw|x|c|"));
		Emulator.press(-22);
	}

	@Test
	public void f_searchTableByNumberJoinsIt() throws Exception {
		Emulator.waitFor(() -> PokerCanvas.screenId == 12 && !canvas.screenBusy);
		// The 150 buy-in that the stack at table 105 is checked against.
		findTables("150");
		// a search that found no tables: Select joins nothing
		int[] ids = canvas.tableIds;
		canvas.tableIds = new int[0];
		canvas.tableCount = 0;
		Emulator.press(-21);
		Emulator.waitFor(() -> !canvas.screenBusy);
		assertEquals(81, PokerCanvas.screenId);
		canvas.tableIds = ids;
		canvas.tableCount = ids.length;
		Emulator.press('0');
		Emulator.showing("SEARCH TABLE");
		midlet.commandAction(midlet.okCommand, midlet.form);
		// The number field is still empty here, so OK must leave screen 87 without a request.
		assertEquals("an empty number sends nothing", 87, PokerCanvas.screenId);
		midlet.tableNoField.setString("105");
		midlet.commandAction(midlet.okCommand, midlet.form);
		Emulator.waitFor(() -> PokerCanvas.screenId == 91 && !canvas.screenBusy);
		assertEquals(105, canvas.currentTableId);
		assertEquals(150, canvas.chips[canvas.mySeat]);
	}

	@Test
	public void g_aSitInThatWaitsOnTheServerLeavesTheKeysFree() throws Exception {
		// a server that takes the connection and never answers
		ServerSocket silent = new ServerSocket(0);
		// This port accepts connections but never replies, so the sit-in request blocks; the key
		// handler must still return within a second.
		NetworkClient.url = "http://localhost:" + silent.getLocalPort() + "/poker";
		long start = System.currentTimeMillis();
		Emulator.click('1');
		long took = System.currentTimeMillis() - start;
		assertTrue("the key returned after " + took + " ms", took < 1000);
		Emulator.waitFor(() -> canvas.rebuyRequested);
		// Closing the socket and restoring the URL lets the blocked request end, so the key thread
		// must finish within 60 seconds.
		silent.close();
		NetworkClient.url = GameServerStub.url;
		canvas.keyThread.join(60000);
		assertFalse(canvas.keyThread.isAlive());
	}
}
