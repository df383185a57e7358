/*
 * Accounts are created on first request and cached per module, and each one keeps the forum URL
 * the metadata held at that moment. The load methods fetch a path under that URL, parse the JSON
 * body with Gson and store the result on the account. The single cookie field, set through
 * setSession, goes with every request, so it applies to all modules. The loads block on the
 * network and throw IOException, so they must run off the main thread, where Android rejects
 * network calls.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.wellaren.data.model.ForumAccount;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds each forum module's account and the current session, and talks to the forum over HTTP.
 */
public final class ForumStore {

	/**
	 * Sent verbatim as the Cookie header, for example "session=abc"; while it is null, no Cookie
	 * header is sent.
	 */
	public String cookie;
	public String cache;
	private final MetadataManager.Metadata metadata;
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	private final Gson gson = new Gson();

	public ForumStore(MetadataManager.Metadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * Synchronized so that two threads asking for the same module share one account instead of
	 * each creating its own. Because the URL is captured here, a later change to metadata.ForumUrl
	 * never reaches an account that already exists.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId, metadata.ForumUrl);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasSession() {
		return cookie != null;
	}

	public void setSession(String cookie, String cache) {
		this.cookie = cookie;
		this.cache = cache;
	}

	public void loadForumConfig(long moduleId) throws IOException {
		ForumAccount account = getAccount(moduleId);
		account.forumConfig = request(account, "config", ForumAccount.ForumConfig.class);
	}

	/**
	 * Sets the user whose session the cookie is, or null when the forum answers with a guest.
	 */
	public void loadUser(long moduleId) throws IOException {
		ForumAccount account = getAccount(moduleId);
		account.user = request(account, "user", ForumAccount.ForumUser.class);
	}

	/**
	 * Ends the session at the forum. Returns false when the forum ended none or can't be reached.
	 */
	public boolean signOut(long moduleId) {
		try {
			// A JSON null or false body both give false; Boolean.TRUE.equals avoids unboxing a
			// null result.
			return Boolean.TRUE.equals(request(getAccount(moduleId), "signout", Boolean.class));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gson turns a body of "null" into null, and that is how loadUser clears the user. A status of
	 * 400 or more makes getInputStream throw IOException, and the connection is disconnected on
	 * every path.
	 */
	private <T> T request(ForumAccount account, String path, Type type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(account.forumUrl + path).openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return gson.fromJson(reader, type);
		} finally {
			connection.disconnect();
		}
	}
}
