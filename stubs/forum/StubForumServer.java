// Stand-in for the forum server that the app talks to, which can't be had here. It serves, for
// each forum in its data file (stubs/forum/forums.json), at /FORUM/: config, the forum's config;
// user, the user whose session the request's cookie "session=ID" names, or null for a guest; and
// signout, which ends that session and answers whether there was one. Sessions live in memory.
package forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StubForumServer {

	private final JsonObject forums;
	private final HttpServer server;

	public StubForumServer(int port, String dataFile) throws IOException {
		forums = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		JsonObject forum = path.length == 3 ? forums.getAsJsonObject(path[1]) : null;
		JsonElement answer = null;
		if (forum != null) {
			JsonObject sessions = forum.getAsJsonObject("sessions");
			String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
			if (path[2].equals("config")) {
				answer = forum.get("config");
			} else if (path[2].equals("user")) {
				answer = JsonNull.INSTANCE;
				JsonElement userId = sessions.get(session);
				for (JsonElement user : forum.getAsJsonArray("users")) {
					if (user.getAsJsonObject().get("userId").equals(userId)) {
						answer = user;
					}
				}
			} else if (path[2].equals("signout")) {
				answer = new JsonPrimitive(session != null && sessions.remove(session) != null);
			}
		}
		byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The session ID in a Cookie header, or null when it names none. */
	private static String session(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("session=")) {
					return part.trim().substring("session=".length());
				}
			}
		}
		return null;
	}
}
