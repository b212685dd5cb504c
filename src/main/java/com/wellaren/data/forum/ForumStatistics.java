/*
 * Filled by ForumStore.getStatistics; Integer rather than int keeps a missing count apart from
 * zero.
 */
package com.wellaren.data.forum;

/**
 * The counts a forum reports; a count it does not report stays null.
 */
public class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
