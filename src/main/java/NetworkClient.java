import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP client for the game server. A worker thread posts queued queries ("q=CODE|...") to url one
 * at a time and keeps each reply under its request's code. Poll replies (code 200) hold one push
 * per line; each line is queued under 200 and taken one at a time.
 */
public final class NetworkClient implements Runnable {

	/**
	 * The game server's address, the MIDlet property url.
	 */
	public static String url;

	public boolean ready = true;

	private static final Vector queue = new Vector();

	private static final Hashtable replies = new Hashtable();

	private static final Hashtable status = new Hashtable();

	private static String error = "";

	/**
	 * The query on the wire; cancel clears it so its late reply is dropped.
	 */
	private static String current;

	private static Thread worker;

	private static boolean closed;

	/**
	 * Polls go out only while a table is set.
	 */
	private static int table;

	private static int pollGeneration;

	public void sendQuery(String query) {
		Integer code = new Integer(codeOf(query));
		synchronized (queue) {
			// Poll replies share one line list and never get a status; any other code drops its
			// old reply and waits again.
			if (code.intValue() != 200) {
				replies.remove(code);
				status.put(code, new Integer(0));
			}
			queue.addElement(query);
			queue.notifyAll();
		}
		startWorker();
	}

	/**
	 * 1 when the reply has arrived, 0 while waiting, -1 when the request failed.
	 */
	public int responseStatus(int code) {
		synchronized (queue) {
			if (code == 200) {
				Vector lines = (Vector) replies.get(new Integer(200));
				// For polls, ready means at least one pushed line is waiting.
				return lines != null && !lines.isEmpty() ? 1 : 0;
			}
			Integer value = (Integer) status.get(new Integer(code));
			return value == null ? 0 : value.intValue();
		}
	}

	/**
	 * Takes the reply to code from the store, split on '|'.
	 */
	public static String[] responseFields(int code) {
		String reply;
		synchronized (queue) {
			Integer key = new Integer(code);
			if (code == 200) {
				// Call only after responseStatus(code) gives 1, so that the reply, or for 200 a
				// waiting line, is there.
				reply = (String) ((Vector) replies.get(key)).elementAt(0);
				((Vector) replies.get(key)).removeElementAt(0);
			} else {
				// Taking the reply clears its status too, so responseStatus reads 0 again.
				reply = (String) replies.remove(key);
				status.remove(key);
			}
		}
		Vector fields = new Vector();
		int start = 0;
		// Example: "a||b|" gives "a", "" and "b"; empty middle fields stay, a trailing '|' adds
		// none.
		for (int end; (end = reply.indexOf('|', start)) != -1; start = end + 1)
			fields.addElement(reply.substring(start, end));
		if (start < reply.length())
			fields.addElement(reply.substring(start));
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	public String lastError() {
		return error;
	}

	/**
	 * Every request not yet taken fails, and the queries behind it are dropped.
	 */
	public void cancel() {
		synchronized (queue) {
			// Only codes with a status fail here, so poll lines already queued under 200 are kept.
			for (Enumeration codes = status.keys(); codes.hasMoreElements();) {
				Object code = codes.nextElement();
				replies.remove(code);
				status.put(code, new Integer(-1));
			}
			error = "Request cancelled.";
			queue.removeAllElements();
			// With current cleared, the worker drops the reply of the query now on the wire.
			current = null;
		}
	}

	public static void resetQueue() {
		synchronized (queue) {
			queue.removeAllElements();
			replies.clear();
			status.clear();
			current = null;
			// With no table, polls stop queueing until setTable is called again.
			table = 0;
		}
	}

	public static void startWorker() {
		synchronized (queue) {
			closed = false;
			// One worker at a time; a worker that has ended after close is replaced.
			if (worker == null || !worker.isAlive()) {
				worker = new Thread(new NetworkClient());
				worker.start();
			}
		}
	}

	/**
	 * Queues query every interval tenths of a second while a table is set, until stopPolling.
	 */
	public void startPolling(final String query, final int interval) {
		// Each start or stop moves the generation on, so an older poll thread sees the change and
		// ends.
		final int generation = ++pollGeneration;
		new Thread() {
			public void run() {
				while (generation == pollGeneration && !closed) {
					try {
						// interval is in tenths of a second: 5 sleeps 500 ms.
						Thread.sleep(interval * 100L);
					} catch (InterruptedException e) {
					}
					synchronized (queue) {
						// A poll already queued or on the wire is not queued again, so slow
						// replies do not pile up polls.
						if (generation == pollGeneration && table != 0 && !queue.contains(query)
								&& !query.equals(current))
							sendQuery(query);
					}
				}
			}
		}.start();
	}

	public void stopPolling() {
		pollGeneration++;
	}

	public void setTable(int tableId) {
		table = tableId;
	}

	public void close() {
		synchronized (queue) {
			stopPolling();
			closed = true;
			ready = false;
			queue.removeAllElements();
			queue.notifyAll();
		}
	}

	public void run() {
		while (true) {
			String query;
			synchronized (queue) {
				// The loop re-checks after every wake-up or interrupt.
				while (queue.isEmpty() && !closed) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
					}
				}
				if (closed)
					return;
				query = (String) queue.elementAt(0);
				queue.removeElementAt(0);
				current = query;
			}
			// The post runs outside the lock, so callers are not held up for the HTTP round trip.
			String reply = null;
			String failure = null;
			try {
				reply = post(query);
			} catch (Exception e) {
				failure = "Cannot reach the server.";
			}
			synchronized (queue) {
				// A reference check: if cancel or resetQueue changed current while this query was
				// out, its reply is dropped.
				if (current != query)
					continue;
				current = null;
				if (failure != null) {
					fail(query, failure);
				} else if (codeOf(query) == 200) {
					Vector lines = (Vector) replies.get(new Integer(200));
					if (lines == null)
						replies.put(new Integer(200), lines = new Vector());
					int start = 0;
					// Example: "a\r\n\nb" queues "a" and "b"; trim strips the '\r', blank lines
					// are dropped and a last line without '\n' still counts.
					for (int end; (end = reply.indexOf('\n', start)) != -1 || start < reply.length(); start = end + 1) {
						if (end == -1)
							end = reply.length();
						String line = reply.substring(start, end).trim();
						if (line.length() > 0)
							lines.addElement(line);
					}
				} else {
					replies.put(new Integer(codeOf(query)), reply);
					status.put(new Integer(codeOf(query)), new Integer(1));
				}
			}
		}
	}

	private static void fail(String query, String message) {
		// Poll failures are silent: no status and no error message.
		if (codeOf(query) != 200) {
			error = message;
			status.put(new Integer(codeOf(query)), new Integer(-1));
		}
	}

	private static int codeOf(String query) {
		// "q=12|x" gives 12; the code sits between "q=" and the first '|'.
		return Integer.parseInt(query.substring(2, query.indexOf('|')));
	}

	/**
	 * Reads the reply one char per byte; PokerCanvas decodes UTF-8 itself.
	 */
	private static String post(String query) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			byte[] body = query.getBytes("UTF-8");
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "" + body.length);
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			// Any reply code but 200 is a failure, which run reports as "Cannot reach the server."
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			StringBuffer reply = new StringBuffer();
			for (int b; (b = in.read()) != -1;)
				reply.append((char) b);
			in.close();
			return reply.toString();
		} finally {
			connection.close();
		}
	}
}
