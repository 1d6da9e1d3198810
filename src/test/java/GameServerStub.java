/*
 * Runs the stub game server, stubs/GameServer.java launched as a source file by the current JDK's
 * java, on a free port, and posts queries to it so a test can act as a second client beside the
 * MIDlet.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the game server stand-in from stubs/ on a free port, and talks to it as a second client.
 */
final class GameServerStub {

	static String url;

	static String start() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so the server process can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "stubs/GameServer.java", "" + port).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The server's first line of output must name the port; stderr is merged in, so a failed
		// start shows in the exception.
		String line = out.readLine();
		if (line == null || !line.contains("" + port))
			throw new IllegalStateException("the stand-in did not start: " + line);
		return url = "http://localhost:" + port + "/poker";
	}

	/** Posts one query as NetworkClient does, and gives the reply. */
	static String post(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST, as the MIDlet does.
		connection.setDoOutput(true);
		try (OutputStream body = connection.getOutputStream()) {
			body.write(query.getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder reply = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;)
				reply.append(line).append('\n');
		}
		return reply.toString().trim();
	}
}
