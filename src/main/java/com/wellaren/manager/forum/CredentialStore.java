/*
 * Credentials are keyed by the account's module id, for example "userName_1" and "password_1" for
 * module 1, in the private "forum_credentials" preferences file; ForumSignInActivity writes them
 * after a successful sign-in.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * Keeps the user name and password of each forum account in SharedPreferences; null removes one.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account) {
		// Null when nothing is stored for this module.
		return preferences.getString("userName_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setUserName(ForumAccount account, String userName) {
		// apply() writes to disk in the background, but the next get already sees the new value in
		// memory.
		preferences.edit().putString("userName_" + account.moduleId, userName).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}
