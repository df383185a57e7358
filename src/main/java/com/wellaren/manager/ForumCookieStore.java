/*
 * Persists per-module session strings in the private "forum_session" preferences file, under
 * "cookie_" or "cache_" plus the module ID; for example, module 1 uses "cookie_1". Writes use
 * apply(), which updates the in-memory values at once and saves to disk later, so a get that
 * follows a set already sees the new value.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumAccount;

/**
 * Keeps each forum account's session cookie and cache in the app's preferences, so that a session
 * outlives the app. A null value removes the stored one.
 */
public final class ForumCookieStore {

	private final SharedPreferences preferences;

	public ForumCookieStore(Context context) {
		preferences = context.getSharedPreferences("forum_session", Context.MODE_PRIVATE);
	}

	public String getCookie(ForumAccount account) {
		return preferences.getString("cookie_" + account.moduleId, null);
	}

	public String getCache(ForumAccount account) {
		return preferences.getString("cache_" + account.moduleId, null);
	}

	public void setCookie(ForumAccount account, String cookie) {
		preferences.edit().putString("cookie_" + account.moduleId, cookie).apply();
	}

	public void setCache(ForumAccount account, String cache) {
		preferences.edit().putString("cache_" + account.moduleId, cache).apply();
	}
}
