/*
 * Stores each module's user name and password as strings in the private "forum_accounts"
 * preferences file, keyed by module id so that two modules never share a key.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps the account of each forum module in SharedPreferences; a null value removes it.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		// Keys read "<moduleId>.userName", e.g. "1.userName" for module 1; an absent key gives
		// null.
		return preferences.getString(session.moduleId + ".userName", null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString(session.moduleId + ".password", null);
	}

	public void setUserName(ForumSession session, String userName) {
		// apply() updates the in-memory value at once and writes it to disk later.
		preferences.edit().putString(session.moduleId + ".userName", userName).apply();
	}

	public void setPassword(ForumSession session, String password) {
		preferences.edit().putString(session.moduleId + ".password", password).apply();
	}
}
