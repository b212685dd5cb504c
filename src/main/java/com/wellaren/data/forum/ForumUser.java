/*
 * The signed-in user, as ForumStore.loadUser reads it from /user.
 */
package com.wellaren.data.forum;

public class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
