/*
 * Filled by ForumStore.loadForumInfo from the /info answer, and read through ForumAccount's
 * getters, which compare each flag with "1".
 */
package com.wellaren.data.forum;

/**
 * The forum's info: each flag is "1" (on) or "0" (off), or null when the forum does not give it.
 */
public class ForumConfig {
	public String guestPeopleAccess;
	public String signUpEnabled;
	public String guestSearchEnabled;
	public String peopleHidden;
	public String privateMessageEnabled;
	public String conversationEnabled;
}
