/*
 * Stand-in for the forum server, which can't be had here. It serves the forum protocol that the
 * app's ForumManager speaks (JSON replies {"success","message","data"}) from a board data file:
 * GET config, POST signin (userName, password), POST signout, GET statistics and GET
 * avatars/NAME. Every visitor gets a session cookie; statistics are counted from the board and
 * from the visitors seen in the last 15 minutes.
 *
 * Run: java stubs/forum-server/forumserver/ForumServer.java [port] [data file]
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	static final long ONLINE_MILLIS = 15 * 60 * 1000L;
	static final String[] FLAGS = { "signUpEnabled", "guestPeopleEnabled", "guestSearchEnabled",
			"messageEnabled", "conversationEnabled", "peopleRestricted" };

	/** A holder of a cookie that this server gave out, and the member it signed in as. */
	static final class Visitor {
		volatile long lastSeen;
		volatile String member;
	}

	private final Properties board = new Properties();
	private final Path folder;
	private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ForumServer(int port, Path dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			board.load(reader);
		}
		folder = dataFile.toAbsolutePath().getParent();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/board.properties"));
		System.out.println("Forum server on http://127.0.0.1:" + server.port() + "/");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The member's id, password and avatar file, or null for no such member. */
	private String[] member(String name) {
		String value = name == null ? null : board.getProperty("member." + name);
		return value == null ? null : value.split(",");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Visitor visitor = visitor(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, Object> data = new LinkedHashMap<>();
		boolean success = true;
		String message = null;
		if (path.startsWith("/avatars/")) {
			String[] member = member(path.substring("/avatars/".length()));
			if (member == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, Files.readAllBytes(folder.resolve("avatars").resolve(member[2])));
			return;
		} else if (path.equals("/config")) {
			for (String flag : FLAGS) {
				data.put(flag, board.getProperty(flag));
			}
		} else if (path.equals("/signin")) {
			Map<String, String> form = form(exchange);
			String name = form.get("userName");
			String[] member = member(name);
			if (member != null && member[1].equals(form.get("password"))) {
				visitor.member = name;
				data.put("userId", Long.parseLong(member[0]));
				data.put("userName", name);
				data.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
						+ "/avatars/" + name);
			} else {
				success = false;
				message = "Wrong user name or password";
			}
		} else if (path.equals("/signout")) {
			success = visitor.member != null;
			visitor.member = null;
		} else if (path.equals("/statistics")) {
			statistics(data);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, ("{\"success\":" + success + ",\"message\":" + json(message) + ",\"data\":"
				+ (data.isEmpty() ? "null" : json(data)) + "}").getBytes(StandardCharsets.UTF_8));
	}

	/** The visitor behind the request's cookie; one without a known cookie gets a new one. */
	private Visitor visitor(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		Visitor visitor = null;
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("sid=")) {
					visitor = visitors.get(cookie.trim().substring(4));
				}
			}
		}
		if (visitor == null) {
			String id = UUID.randomUUID().toString();
			visitor = new Visitor();
			visitors.put(id, visitor);
			exchange.getResponseHeaders().add("Set-Cookie", "sid=" + id + "; Path=/");
		}
		visitor.lastSeen = System.currentTimeMillis();
		return visitor;
	}

	private void statistics(Map<String, Object> data) {
		long threads = 0;
		long posts = 0;
		long members = 0;
		Set<String> authors = new HashSet<>();
		for (String key : board.stringPropertyNames()) {
			if (key.startsWith("member.")) {
				members++;
			} else if (key.startsWith("thread.")) {
				threads++;
				String[] thread = board.getProperty(key).split("\\|", 2);
				for (String author : thread.length > 1 ? thread[1].split(",") : new String[0]) {
					posts++;
					if (member(author.trim()) != null) {
						authors.add(author.trim());
					}
				}
			}
		}
		long online = 0;
		long guests = 0;
		long since = System.currentTimeMillis() - ONLINE_MILLIS;
		for (Visitor visitor : visitors.values()) {
			if (visitor.lastSeen >= since) {
				online++;
				if (visitor.member == null) {
					guests++;
				}
			}
		}
		data.put("totalThreads", threads);
		data.put("totalPosts", posts);
		data.put("totalMembers", members);
		data.put("activeMembers", (long) authors.size());
		data.put("totalOnline", online);
		data.put("guestOnline", guests);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(),
				StandardCharsets.UTF_8)).readLine();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
			}
		}
		return form;
	}

	/** A string, a number or null, or a map of those, as JSON. */
	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':')
						.append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof String) {
			return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		return String.valueOf(value);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
