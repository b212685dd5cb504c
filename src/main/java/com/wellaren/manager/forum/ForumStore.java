/*
 * Client for the forum's HTTP JSON API: every public call goes through request(), which sends one
 * request to ForumUrl plus a path, sends and updates the cookie string, and fills a ServiceResult
 * from the answer's success, message and data. The load methods then parse data and also store it
 * on the ForumAccount that getForumAccount keeps per module, so screens read the config and the
 * user from the account. session and cookies are shared mutable state, public so that callers and
 * tests can clear them.
 */
package com.wellaren.manager.forum;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.manager.ConfigManager;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client: talks HTTP to the forum at the config's ForumUrl, which answers in JSON, and
 * keeps the forum session with its cookies.
 */
public class ForumStore {
	/**
	 * Set by signIn from the answer; isSessionValid only checks that it is not null.
	 */
	public String session;
	/**
	 * The Cookie header value, "name=value" pairs joined by "; "; null until the forum sets one.
	 */
	public String cookies;

	private final ConfigManager configManager;
	/**
	 * Touched only inside the synchronized getForumAccount.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

	public ForumStore(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Creates the account on first use, so one module id always gives the same object, and later
	 * calls see the fields earlier loads set on it.
	 */
	public synchronized ForumAccount getForumAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public ServiceResult<ForumConfig> loadForumInfo(long moduleId) throws IOException, JSONException {
		ServiceResult<ForumConfig> result = new ServiceResult<ForumConfig>();
		JSONObject data = request("GET", "/info", null, result);
		if (result.success) {
			ForumConfig config = new ForumConfig();
			// optString with a null fallback leaves a flag null when the answer does not have it.
			config.guestPeopleAccess = data.optString("guestPeopleAccess", null);
			config.signUpEnabled = data.optString("signUpEnabled", null);
			config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
			config.peopleHidden = data.optString("peopleHidden", null);
			config.privateMessageEnabled = data.optString("privateMessageEnabled", null);
			config.conversationEnabled = data.optString("conversationEnabled", null);
			// Stored on the account as well, so ForumAccount's flag getters see it without another
			// request.
			getForumAccount(moduleId).forumConfig = config;
			result.data = config;
		}
		return result;
	}

	public ServiceResult<String> signIn(String login, String password) throws IOException, JSONException {
		ServiceResult<String> result = new ServiceResult<String>();
		// A null login or password is sent as an empty value; both are URL-encoded as UTF-8, so "a
		// b&c" becomes "a+b%26c".
		String form = "login=" + URLEncoder.encode(login == null ? "" : login, "UTF-8") + "&password="
				+ URLEncoder.encode(password == null ? "" : password, "UTF-8");
		JSONObject data = request("POST", "/signin", form, result);
		if (result.success) {
			// getString throws JSONException when a successful answer carries no session, and the
			// caller gets that exception.
			session = data.getString("session");
			result.data = session;
		}
		return result;
	}

	public ServiceResult<ForumUser> loadUser(long moduleId) throws IOException, JSONException {
		ServiceResult<ForumUser> result = new ServiceResult<ForumUser>();
		JSONObject data = request("GET", "/user", null, result);
		if (result.success) {
			ForumUser user = new ForumUser();
			// userId is required, since getLong throws JSONException when it is missing, while the
			// name and the avatar may be absent.
			user.userId = data.getLong("userId");
			user.userName = data.optString("userName", null);
			user.avatarUrl = data.optString("avatarUrl", null);
			getForumAccount(moduleId).user = user;
			result.data = user;
		}
		return result;
	}

	/**
	 * Never throws: any failure is logged and reported as false.
	 */
	public boolean signOut(long moduleId) {
		try {
			ServiceResult<Void> result = new ServiceResult<Void>();
			// The empty form, unlike null, still passes request's form check, so this goes out as
			// a POST with a form content type and an empty body.
			request("POST", "/signout", "", result);
			return result.success;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		JSONObject data = request("GET", "/statistics", null, result);
		if (result.success) {
			// Each count is null when its key is absent: an answer holding only totalPosts 12
			// leaves the other five null.
			result.data = new ForumStatistics();
			result.data.totalThreads = count(data, "totalThreads");
			result.data.totalPosts = count(data, "totalPosts");
			result.data.totalMembers = count(data, "totalMembers");
			result.data.activeMembers = count(data, "activeMembers");
			result.data.totalOnline = count(data, "totalOnline");
			result.data.guestOnline = count(data, "guestOnline");
		}
		return result;
	}

	private static Integer count(JSONObject data, String name) throws JSONException {
		// getInt also accepts a numeric string and throws JSONException for a value it cannot read
		// as a number.
		return data.has(name) ? data.getInt(name) : null;
	}

	/**
	 * Sends one request with the session's cookies, keeps the cookies the forum sets, and fills the
	 * result's success and message. Gives the answer's data object, or null when it has none.
	 */
	private JSONObject request(String method, String path, String form, ServiceResult<?> result)
			throws IOException, JSONException {
		// ForumUrl is read at every call, so a change to the config, as the tests make, applies
		// from the next request on.
		HttpURLConnection connection = (HttpURLConnection) new URL(configManager.config.ForumUrl + path)
				.openConnection();
		try {
			connection.setRequestMethod(method);
			if (cookies != null) {
				// The kept cookies go out with every request, which is how the session set at
				// sign-in reaches the later calls.
				connection.setRequestProperty("Cookie", cookies);
			}
			if (form != null) {
				// The headers have to be set before getOutputStream, which connects; the body
				// stream is closed before the response is read.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			// Any status other than 200, even another 2xx code, ends as an IOException instead of
			// a failed ServiceResult.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("The forum answered " + connection.getResponseCode() + " to " + path);
			}
			// A cookie the forum sets replaces the kept one of the same name
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				// Header index 0 is the status line, so the loop starts at 1 and stops at the
				// first null key; every Set-Cookie header in the answer is merged in turn.
				if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
					String cookie = connection.getHeaderField(i).split(";", 2)[0];
					String name = cookie.split("=", 2)[0] + "=";
					// Example: kept "sid=1; lang=en" and a header "sid=2; Path=/" give cookie
					// "sid=2" and name "sid=", so the result is "sid=2; lang=en"; the appended "="
					// keeps a cookie such as "sidx=3" from being dropped as a match.
					StringBuilder kept = new StringBuilder(cookie);
					for (String old : cookies == null ? new String[0] : cookies.split("; ")) {
						if (!old.startsWith(name)) {
							kept.append("; ").append(old);
						}
					}
					cookies = kept.toString();
				}
			}
			// The whole body has to be one JSON object; success is false when it is absent.
			JSONObject answer = new JSONObject(read(connection.getInputStream()));
			result.success = answer.optBoolean("success");
			// isNull is true for a missing key as well as for JSON null, so both give a null
			// message.
			result.message = answer.isNull("message") ? null : answer.getString("message");
			// null when the answer has no object under data.
			return answer.optJSONObject("data");
		} finally {
			// disconnect in finally runs on every path, including the exception thrown for a
			// non-200 status.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) {
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			// \A matches only at the start of the input, so next() returns the whole stream as one
			// token; an empty body makes next() throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
