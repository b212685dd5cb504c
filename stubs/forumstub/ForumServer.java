/*
 * Stand-in for the forum server: a small working forum over HTTP that answers in JSON, for the app's
 * forum client (com.wellaren.manager.forum.ForumStore). Its config flags, members, threads and posts
 * come from a data file (forum.txt beside this file); sessions and online guests are kept in memory.
 * Start it with: java -cp target/classes forumstub.ForumServer stubs/forumstub/forum.txt 8080
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private static final long GUEST_ONLINE_MILLIS = 15 * 60 * 1000;

	public final Map<String, String> config = new LinkedHashMap<String, String>();
	// member: id, name, password, avatar URL ("-" for none); thread: id, member id, title; post: thread id, member id, text
	private final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	private final Map<String, Long> guestsSeen = new ConcurrentHashMap<String, Long>();
	private HttpServer server;

	public ForumServer(Path data) throws IOException {
		for (String kind : new String[] { "member", "thread", "post" }) {
			rows.put(kind, new ArrayList<String[]>());
		}
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] kindFields = line.trim().split("\\s+", 2);
			if (kindFields[0].equals("config")) {
				String[] nameValue = kindFields[1].split("\\s+", 2);
				config.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			} else if (rows.containsKey(kindFields[0])) {
				rows.get(kindFields[0]).add(kindFields[1].split("\\s+", kindFields[0].equals("member") ? 4 : 3));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ForumServer forum = new ForumServer(Paths.get(args[0]));
		forum.start(Integer.parseInt(args[1]));
		System.out.println("Forum stand-in listening on http://127.0.0.1:" + forum.getPort());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String session = cookie(exchange, "session");
		String[] member = session == null ? null : sessions.get(session);
		if (member == null) {
			guestsSeen.put(exchange.getRemoteAddress().getAddress().getHostAddress(), System.currentTimeMillis());
		}
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/info":
			answer = answer(true, null, config);
			break;
		case "/signin":
			answer = signIn(exchange);
			break;
		case "/user":
			answer = member == null ? answer(false, "You are not signed in.", null) : answer(true, null, user(member));
			break;
		case "/signout":
			answer = answer(session != null && sessions.remove(session) != null, null, null);
			break;
		case "/statistics":
			answer = member == null && "0".equals(config.get("guestStatisticsAccess"))
					? answer(false, "Only members can see the statistics.", null) : answer(true, null, statistics());
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String signIn(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		String login = form.get("login");
		String password = form.get("password");
		if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
			return answer(false, "Enter your user name and password.", null);
		}
		for (String[] member : rows.get("member")) {
			if (member[1].equals(login) && member[2].equals(password)) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, member);
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("session", session);
				return answer(true, "Welcome, " + login + ".", data);
			}
		}
		return answer(false, "Wrong user name or password.", null);
	}

	private Map<String, Object> user(String[] member) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", Long.parseLong(member[0]));
		user.put("userName", member[1]);
		user.put("avatarUrl", member[3].equals("-") ? null : member[3]);
		return user;
	}

	/** Counts what the forum holds, and gives those counts that its config lists under "statistics". */
	private Map<String, Object> statistics() {
		Set<String> activeMembers = new HashSet<String>();
		for (String[] post : rows.get("post")) {
			activeMembers.add(post[1]);
		}
		Set<String> membersOnline = new HashSet<String>();
		for (String[] member : sessions.values()) {
			membersOnline.add(member[0]);
		}
		int guestOnline = 0;
		for (long seen : guestsSeen.values()) {
			if (System.currentTimeMillis() - seen < GUEST_ONLINE_MILLIS) {
				guestOnline++;
			}
		}
		Map<String, Object> counts = new LinkedHashMap<String, Object>();
		counts.put("totalThreads", rows.get("thread").size());
		counts.put("totalPosts", rows.get("post").size());
		counts.put("totalMembers", rows.get("member").size());
		counts.put("activeMembers", activeMembers.size());
		counts.put("totalOnline", membersOnline.size() + guestOnline);
		counts.put("guestOnline", guestOnline);
		counts.keySet().retainAll(List.of(config.getOrDefault("statistics", "").split(",")));
		return counts;
	}

	private static String answer(boolean success, String message, Map<String, ?> data) {
		return "{\"success\":" + success + ",\"message\":" + json(message) + ",\"data\":" + json(data) + "}";
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder object = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.append(object.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return object.append('}').toString();
		}
		if (value instanceof String) {
			return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		return String.valueOf(value);
	}

	private static String cookie(HttpExchange exchange, String name) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String pair : header.split(";\\s*")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
