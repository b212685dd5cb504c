/*
 * Per-module state that ForumStore keeps and fills: the flag getters read ForumConfig's strings,
 * and each one is false until the forum info is loaded, or when the flag is anything other than
 * exactly "1".
 */
package com.wellaren.data.forum;

/**
 * The app's account on one forum module: the forum's info once loaded, and the user once signed in.
 */
public class ForumAccount {
	public final long moduleId;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		// Signed in means a ForumUser is loaded; ForumStore's session is not checked here.
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isPeopleHidden() {
		return forumConfig != null && "1".equals(forumConfig.peopleHidden);
	}

	public boolean isPrivateMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.privateMessageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}
}
