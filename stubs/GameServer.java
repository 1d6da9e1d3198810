/*
 * A plain stand-in for the game server that the online mode talks to; the real one can't be had.
 * Run it as `java stubs/GameServer.java PORT`. It answers the queries NetworkClient posts
 * ("q=CODE|field|...|") in the layouts PokerCanvas.sendRequest parses, and keeps everything in
 * memory: accounts by phone number (the first login registers), profiles, buddies, ranks by
 * bankroll, twelve tables for each stake level 1 to 6 with a house player at each, session keys
 * and the pushes waiting for each player's polls. The house player deals every hand, so the
 * player acts first on every street; it checks when it may and calls otherwise.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {

	/** Pushes become visible to polls this long after the request that caused them. */
	static final long PUSH_DELAY = 3000;

	static final int START_BANKROLL = 5000;

	static class Account {
		String phone, password, name, about = "";
		int id, avatar, bankroll = START_BANKROLL;
		List<Integer> buddies = new ArrayList<>();
		boolean online;
		Table table;
		int seat = -1;
	}

	static class Push {
		final String line;
		final long due;

		Push(String line, long due) {
			this.line = line;
			this.due = due;
		}
	}

	static class Table {
		final int id, minBet, bigRaise;
		final Account[] seats = new Account[8];
		final int[] chips = new int[8];
		final boolean[] sittingIn = new boolean[8];
		// the hand, kept as PokerCanvas keeps it
		boolean running;
		final boolean[] inHand = new boolean[8], acted = new boolean[8], allIn = new boolean[8];
		final int[] roundBets = new int[8], hole = new int[16], board = new int[5];
		int currentBet, street, active, pot;

		Table(int id) {
			this.id = id;
			int kind = (id / 100 - 1) % 3;
			minBet = new int[] { 2, 6, 50 }[kind];
			bigRaise = new int[] { 4, 12, 100 }[kind];
		}

		int seated() {
			int count = 0;
			for (Account seat : seats)
				if (seat != null)
					count++;
			return count;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> keys = new HashMap<>();
	final Map<Account, List<Push>> pushes = new HashMap<>();
	final Map<Integer, Table> tables = new LinkedHashMap<>();
	final Account house = new Account();
	final Random random = new Random();
	int nextId = 1;

	GameServer() {
		house.phone = "house";
		house.name = "House";
		house.about = "The house player.";
		house.online = true;
		house.id = nextId++;
		accounts.put(house.phone, house);
		for (int level = 1; level <= 6; level++) {
			for (int n = 1; n <= 12; n++) {
				Table table = new Table(level * 100 + n);
				table.seats[0] = house;
				table.chips[0] = 100000;
				table.sittingIn[0] = true;
				tables.put(table.id, table);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer game = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", game::handle);
		server.start();
		System.out.println("game server stand-in on port " + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String query = body.toString(StandardCharsets.UTF_8);
		String reply;
		synchronized (this) {
			reply = answer(query.startsWith("q=") ? query.substring(2) : query);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String error(String code, String text) {
		return code + "|500|" + text + "|";
	}

	String answer(String query) {
		String[] f = query.split("\\|", -1);
		String code = f[0];
		if (code.equals("1003")) {
			// phone|gid|oldName|oldPassword|platform|clientId|name|newPassword|avatar|about
			Account me = accounts.get(f[1]);
			if (me == null || !me.password.equals(f[4]))
				return error(code, "Wrong password.");
			me.name = f[7];
			me.password = f[8];
			me.avatar = Integer.parseInt(f[9]);
			me.about = f[10];
			return code + "|200|";
		}
		// the prefix: phone|gid|name|password|platform|clientId, then the request's own fields
		String phone = f[1], password = f[4];
		Account me = accounts.get(phone);
		if (code.equals("101")) {
			if (phone.isEmpty() || password.isEmpty())
				return error(code, "Enter phone and password.");
			if (me == null) {
				me = new Account();
				me.phone = phone;
				me.password = password;
				me.name = f[3];
				me.id = nextId++;
				accounts.put(phone, me);
			} else if (!me.password.equals(password)) {
				return error(code, "Wrong password.");
			}
			me.online = true;
			return code + "|200|";
		}
		if (me == null || !me.password.equals(password))
			return error(code, "Please login again.");
		switch (code) {
		case "102":
			leave(me);
			me.online = false;
			return code + "|200|";
		case "1001":
			return code + "|200|" + me.bankroll + "|";
		case "1002":
			return code + "|200|" + profile(me, me) + "|";
		case "1005": {
			StringBuilder out = new StringBuilder(code + "|200|" + me.buddies.size() + "|");
			for (Account buddy : accounts.values())
				if (me.buddies.contains(buddy.id))
					out.append(buddy.name).append('|').append(buddy.online ? 1 : 10).append('|').append(buddy.id).append('|');
			return out.toString();
		}
		case "1006":
			me.buddies.remove(Integer.valueOf(Integer.parseInt(f[7])));
			return code + "|200|";
		case "1007": {
			int stake = Integer.parseInt(f[7]), offset = Integer.parseInt(f[8]);
			List<Table> list = new ArrayList<>();
			for (Table table : tables.values())
				if (table.id / 100 == stake)
					list.add(table);
			list = list.subList(Math.min(offset, list.size()), Math.min(offset + 10, list.size()));
			StringBuilder out = new StringBuilder(code + "|200|" + list.size() + "|");
			for (Table table : list)
				out.append(table.id).append('|').append(table.seated()).append('|');
			return out.toString();
		}
		case "1008": {
			int rank = 1;
			for (Account other : accounts.values())
				if (other != house && other.bankroll > me.bankroll)
					rank++;
			return code + "|200|" + rank + "|" + rank + "|" + rank + "|";
		}
		case "2001":
			return join(me, f);
		}
		// the rest need the session key of a seated player
		Account player = keys.get(f[7]);
		if (player != me || me.table == null)
			return error(code, "Session expired.");
		Table table = me.table;
		switch (code) {
		case "200": {
			StringBuilder out = new StringBuilder();
			List<Push> waiting = pushes.get(me);
			long now = System.currentTimeMillis();
			while (!waiting.isEmpty() && waiting.get(0).due <= now) {
				String line = waiting.remove(0).line;
				out.append(line).append('\n');
				if (line.startsWith("200|200|2005|"))
					break;
			}
			return out.toString();
		}
		case "1004":
		case "1009": {
			Account other = table.seats[Integer.parseInt(f[8])];
			if (other == null)
				return error(code, "No player.");
			if (code.equals("1009"))
				return code + "|200|" + profile(me, other) + "|";
			if (other != me && !me.buddies.contains(other.id))
				me.buddies.add(other.id);
			return code + "|200|";
		}
		case "205":
			for (Account other : table.seats)
				if (other != null && other != me && other != house)
					push(other, "205|" + me.name + "|" + f[8]);
			return code + "|200|";
		case "2002":
			if (table.running)
				return error(code, "Wait for the next hand.");
			table.sittingIn[me.seat] = true;
			tell(table, "2002|" + me.seat);
			deal(table);
			return code + "|200|";
		case "2006":
			return code + "|200|" + table.hole[me.seat * 2] + "|" + table.hole[me.seat * 2 + 1] + "|";
		case "2003":
			if (!table.running || table.active != me.seat)
				return error(code, "Not your turn.");
			act(table, Integer.parseInt(f[8]));
			return code + "|200|";
		}
		return error(code, "Unknown request.");
	}

	String profile(Account me, Account other) {
		int status = other == me || me.buddies.contains(other.id) ? 1 : 0;
		int bankroll = other == house ? me.table.chips[0] : other.bankroll;
		return other.name + "|" + other.avatar + "|" + other.about + "|" + bankroll + "|" + status;
	}

	String join(Account me, String[] f) {
		Table table = tables.get(Integer.parseInt(f[7]));
		int buyIn = Integer.parseInt(f[8]);
		if (table == null)
			return error("2001", "No such table.");
		leave(me);
		if (buyIn <= 0 || buyIn > me.bankroll)
			return error("2001", "Not enough bankroll.");
		int seat = 1;
		while (seat < 8 && table.seats[seat] != null)
			seat++;
		if (seat == 8)
			return error("2001", "The table is full.");
		me.bankroll -= buyIn;
		me.table = table;
		me.seat = seat;
		table.seats[seat] = me;
		table.chips[seat] = buyIn;
		table.sittingIn[seat] = false;
		String key = newKey(me);
		pushes.put(me, new ArrayList<>());
		tell(table, "2001|" + me.name + "|" + buyIn + "|" + me.avatar + "|" + seat, me);
		StringBuilder out = new StringBuilder("2001|200|" + key + "|" + table.id + "|");
		for (int i = 0; i < 8; i++) {
			Account other = table.seats[i];
			out.append(other == null ? "-99||0|" : other.avatar + "|" + other.name + "|" + table.chips[i] + "|");
		}
		return out.append(seat).append('|').toString();
	}

	String newKey(Account me) {
		String key = Long.toString(Math.abs(random.nextLong()), 36);
		keys.put(key, me);
		return key;
	}

	/** The player's table chips go back to the bankroll, and the others see the seat empty. */
	void leave(Account me) {
		Table table = me.table;
		if (table == null)
			return;
		if (table.running && table.inHand[me.seat]) {
			table.inHand[me.seat] = false;
			table.running = false;
		}
		me.bankroll += table.chips[me.seat];
		table.seats[me.seat] = null;
		table.chips[me.seat] = 0;
		table.sittingIn[me.seat] = false;
		keys.values().removeIf(owner -> owner == me);
		pushes.remove(me);
		tell(table, "2007|" + me.seat);
		me.table = null;
		me.seat = -1;
	}

	void push(Account to, String event) {
		List<Push> waiting = pushes.get(to);
		if (waiting != null)
			waiting.add(new Push("200|200|" + event + "|", System.currentTimeMillis() + PUSH_DELAY));
	}

	void tell(Table table, String event, Account... except) {
		for (Account seat : table.seats)
			if (seat != null && seat != house && (except.length == 0 || seat != except[0]))
				push(seat, event);
	}

	/** Starts a hand when the house and a player sit in: the house deals and posts the big blind. */
	void deal(Table t) {
		int players = 0;
		for (int i = 0; i < 8; i++) {
			t.inHand[i] = t.seats[i] != null && t.sittingIn[i] && t.chips[i] >= t.minBet;
			if (t.inHand[i])
				players++;
		}
		if (players < 2)
			return;
		List<Integer> deck = new ArrayList<>();
		for (int card = 0; card < 52; card++)
			deck.add(card);
		Collections.shuffle(deck, random);
		for (int i = 0; i < 16; i++)
			t.hole[i] = deck.get(i);
		for (int i = 0; i < 5; i++)
			t.board[i] = deck.get(16 + i);
		StringBuilder flags = new StringBuilder("2004|0|0|0");
		for (int i = 0; i < 8; i++) {
			flags.append('|').append(t.inHand[i] ? 1 : 0);
			t.acted[i] = t.allIn[i] = false;
			t.roundBets[i] = 0;
		}
		tell(t, flags.toString());
		t.running = true;
		t.street = 1;
		t.pot = 0;
		// the blinds, as PokerCanvas.postBlinds posts them
		int small = next(t, 0, t.minBet / 2);
		int big = next(t, small, t.minBet);
		bet(t, small, t.minBet / 2);
		bet(t, big, t.minBet);
		t.currentBet = t.minBet;
		t.active = next(t, big, 0);
		houseActs(t);
	}

	static int next(Table t, int seat, int atLeast) {
		do
			seat = (seat + 1) % 8;
		while (!t.inHand[seat] || t.chips[seat] < atLeast);
		return seat;
	}

	static void bet(Table t, int seat, int amount) {
		t.chips[seat] -= amount;
		t.roundBets[seat] += amount;
		t.pot += amount;
	}

	/** Applies an action with PokerCanvas's arithmetic and tells the table. */
	void act(Table t, int action) {
		int seat = t.active;
		tell(t, "2003|" + seat + "|" + action);
		t.acted[seat] = true;
		if (action == 0) {
			int owed = t.currentBet - t.roundBets[seat];
			if (t.chips[seat] < owed) {
				t.allIn[seat] = true;
				owed = t.chips[seat];
			}
			bet(t, seat, owed);
		} else if (action == 3) {
			t.inHand[seat] = false;
		} else if (action != 4) {
			t.currentBet += action == 1 || action == 2 ? (t.street <= 2 ? t.minBet : t.bigRaise) : Math.abs(action);
			bet(t, seat, t.currentBet - t.roundBets[seat]);
		}
		t.active = next(t, seat, 0);
		if (roundOver(t))
			nextStreet(t);
		else
			houseActs(t);
	}

	void houseActs(Table t) {
		if (t.running && t.seats[t.active] == house)
			act(t, t.roundBets[0] == t.currentBet ? 4 : 0);
	}

	/** As PokerCanvas.isBettingRoundOver. */
	static boolean roundOver(Table t) {
		if (onlyOne(t))
			return true;
		for (int i = 0; i < 8; i++)
			if (t.inHand[i] && (t.roundBets[i] != t.currentBet && !t.allIn[i] || !t.acted[i] && t.street != 1))
				return false;
		return true;
	}

	static boolean onlyOne(Table t) {
		int in = 0;
		for (boolean seat : t.inHand)
			if (seat)
				in++;
		return in < 2;
	}

	void nextStreet(Table t) {
		if (onlyOne(t) || t.street == 4) {
			result(t);
			return;
		}
		if (t.street == 1)
			tell(t, "2006|0|" + t.board[0] + "|" + t.board[1] + "|" + t.board[2]);
		else
			tell(t, "2006|" + (t.street - 1) + "|" + t.board[t.street + 1]);
		t.street++;
		t.currentBet = 0;
		for (int i = 0; i < 8; i++) {
			t.roundBets[i] = 0;
			t.acted[i] = false;
		}
		t.active = next(t, 0, 0);
		houseActs(t);
	}

	/** Pays the pot: to the last seat in after folds, else to the best hand, shared on a tie. */
	void result(Table t) {
		int[] payouts = new int[8];
		long best = -1;
		List<Integer> winners = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			if (!t.inHand[i])
				continue;
			long score = onlyOne(t) ? 0 : score(t, i);
			if (score > best) {
				best = score;
				winners.clear();
			}
			if (score == best)
				winners.add(i);
		}
		for (int i = 0; i < winners.size(); i++)
			payouts[winners.get(i)] = t.pot / winners.size() + (i == 0 ? t.pot % winners.size() : 0);
		String text = onlyOne(t) ? "Fold" : NAMES[(int) (best >> 20)];
		int kind = onlyOne(t) ? 1 : winners.size() > 1 ? 3 : 2;
		StringBuilder fields = new StringBuilder("2005");
		for (int i = 0; i < 8; i++) {
			t.chips[i] += payouts[i];
			fields.append('|').append(payouts[i]).append('|').append(t.hole[i * 2]).append('|').append(t.hole[i * 2 + 1]);
		}
		fields.append('|').append(text).append('|').append(kind).append('|');
		t.running = false;
		for (int i = 1; i < 8; i++) {
			t.sittingIn[i] = false;
			if (t.seats[i] != null)
				push(t.seats[i], fields + newKey(t.seats[i]));
		}
	}

	static final String[] NAMES = { "High Card", "Pair", "Two Pairs", "Three Of A Kind", "Straight", "Flush",
			"Full House", "Four Of A Kind", "Straight Flush" };

	/** The best five of the seat's seven cards: category in the top bits, then the ranks that break ties. */
	long score(Table t, int seat) {
		int[] cards = { t.hole[seat * 2], t.hole[seat * 2 + 1], t.board[0], t.board[1], t.board[2], t.board[3], t.board[4] };
		long best = 0;
		for (int skip1 = 0; skip1 < 7; skip1++)
			for (int skip2 = skip1 + 1; skip2 < 7; skip2++) {
				int[] five = new int[5];
				for (int i = 0, n = 0; i < 7; i++)
					if (i != skip1 && i != skip2)
						five[n++] = cards[i];
				best = Math.max(best, score(five));
			}
		return best;
	}

	static long score(int[] five) {
		int[] count = new int[15];
		boolean flush = true;
		for (int card : five) {
			count[card % 13 == 0 ? 14 : card % 13 + 1]++;
			flush &= card / 13 == five[0] / 13;
		}
		// ranks ordered by how often they come, then by rank
		List<Integer> order = new ArrayList<>();
		for (int times = 4; times >= 1; times--)
			for (int rank = 14; rank >= 2; rank--)
				if (count[rank] == times)
					order.add(rank);
		int high = order.size() == 5 && order.get(0) - order.get(4) == 4 ? order.get(0)
				: order.size() == 5 && order.get(0) == 14 && order.get(1) == 5 ? 5 : 0;
		int category;
		if (high != 0)
			category = flush ? 8 : 4;
		else if (flush)
			category = 5;
		else if (count[order.get(0)] == 4)
			category = 7;
		else if (count[order.get(0)] == 3)
			category = count[order.get(1)] == 2 ? 6 : 3;
		else if (count[order.get(0)] == 2)
			category = count[order.get(1)] == 2 ? 2 : 1;
		else
			category = 0;
		long score = category;
		for (int i = 0; i < 5; i++)
			score = score << 4 | (high != 0 ? (i == 0 ? high : 0) : i < order.size() ? order.get(i) : 0);
		return score;
	}
}
